/*
 * Wraps one user profile role as an enum constant and converts it to and from the constant's name
 * as text. Equality and hash code both follow the wrapped constant alone.
 */
package su.nornetia.meeting.soap.conference.dto;

import java.io.Serializable;

public class UserProfileType implements Serializable {
   
    public UserProfileType(Value value) {
        this.mValue = value;
    }
    public UserProfileType() {
    }

    public enum Value {
        ADMIN,
        SUPER_ADMIN,
        USER,
        OPERATOR,
        ADMIN_IVCS,
        DOMAIN_ADMIN,
    };
    public Value mValue;
    /**
     * An unrecognised name such as "Admin" leaves mValue null, because valueOf matches constant
     * names exactly and case-sensitively.
     */
    public void loadFromString(final String value) {
        try{
            mValue = Value.valueOf(Value.class, value);
        } catch(final IllegalArgumentException exception) {
            mValue = null;
        }
    }
    public String saveToString() {
        return (mValue == null) ? "null" : mValue.toString();
    }
    @Override
    public boolean equals(final Object thatObject) {
        if (this == thatObject) return true;
        if (thatObject == null || getClass() != thatObject.getClass()) return false;

        final UserProfileType that = (UserProfileType) thatObject;

        if (mValue != that.mValue) return false;

        return true;
    }
    @Override
    public int hashCode() {
        // Null hashes to 0, which agrees with equals treating two wrappers that both hold null as
        // equal.
        return mValue != null ? mValue.hashCode() : 0;
    }
}
