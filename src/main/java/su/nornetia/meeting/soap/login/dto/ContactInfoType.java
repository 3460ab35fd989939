/*
 * Text wrapper for a contact entry's kind, PHONE or EMAIL.
 */
package su.nornetia.meeting.soap.login.dto;

import java.io.Serializable;

public class ContactInfoType implements Serializable {

    public ContactInfoType() {
    }

    public ContactInfoType(Value value) {
        mValue = value;
    }

    public enum Value {

        PHONE,
        EMAIL
    }

    public Value mValue;

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if ((obj == null) || (getClass() != obj.getClass()))
            return false;

        return mValue == ((ContactInfoType) obj).mValue;
    }

    @Override
    public int hashCode() {
        // Unset values hash to 0, which keeps hashing consistent with equals treating two unset
        // wrappers as equal.
        return (int) ((mValue != null) ? mValue.hashCode() : 0);
    }

    public void loadFromString(String value) {
        try {
            // Names must match a constant exactly. Anything else, including the "null" written by
            // saveToString for an unset value, loads as null.
            mValue = Value.valueOf(Value.class, value);
        } catch (IllegalArgumentException _ex) {
            mValue = null;
        }
    }

    public String saveToString() {
        return (mValue == null) ? "null" : mValue.toString();
    }
}
