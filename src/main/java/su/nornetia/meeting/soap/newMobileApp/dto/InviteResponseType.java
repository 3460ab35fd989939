/*
 * Holds one invitation answer as an enum and converts it to and from the exact constant name used
 * on the wire, with null standing for an unset or unknown value.
 */
package su.nornetia.meeting.soap.newMobileApp.dto;

import java.io.Serializable;

public class InviteResponseType implements Serializable {

    public enum Value {
        NONE, APPROVE, REJECT, MAYBE
    }

    public Value mValue;

    public InviteResponseType() {
    }

    public InviteResponseType(Value mValue) {
        this.mValue = mValue;
    }

    public void loadFromString(String value) {
        try {
            // Matching is case-sensitive: "APPROVE" sets APPROVE, but "approve" lands in the catch
            // and leaves the value null.
            mValue = Value.valueOf(Value.class, value);
        } catch (IllegalArgumentException e) {
            mValue = null;
        }
    }

    public String saveToString() {
        // An unset value is written as the text "null", which loads back as null because no
        // constant has that name.
        return mValue == null ? "null" : mValue.toString();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj == null || getClass() != obj.getClass()) {
            return false;
        } else {
            InviteResponseType that = (InviteResponseType) obj;
            // Enum constants are singletons, so identity comparison suffices; two instances that
            // are both unset compare equal.
            return this.mValue == that.mValue;
        }
    }

    @Override
    public int hashCode() {
        // Returns 0 for an unset value, keeping it consistent with equals treating two unset
        // instances as equal.
        return mValue != null ? mValue.hashCode() : 0;
    }
}
