/*
 * Wraps one password-recovery fault reason constant and converts it to and from the constant's
 * name; equality and hash depend only on that constant.
 */
package su.nornetia.meeting.soap.userRecovery.dto;

import java.io.Serializable;

public class RecoveryPasswordFaultReason implements Serializable {
    public enum Value {
        unknown, success, userNotFound, userLocked, passwordIncorrect, tokenIncorrect, ivcsBillingError, passwordModificationDisabled
    }

    public Value mValue;

    public RecoveryPasswordFaultReason() {
    }

    public RecoveryPasswordFaultReason(Value value) {
        this.mValue = value;
    }

    public void loadFromString(String str) {
        try {
            // Constants are camel case, so "userNotFound" matches while "USER_NOT_FOUND" gives
            // null; a null string throws NullPointerException.
            mValue = Value.valueOf(Value.class, str);
        } catch (IllegalArgumentException e) {
            mValue = null;
        }
    }

    public String saveToString() {
        // "null" names no constant, so a saved null loads back as null.
        return mValue == null ? "null" : mValue.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        RecoveryPasswordFaultReason that = (RecoveryPasswordFaultReason) o;
        return mValue == that.mValue;
    }

    @Override
    public int hashCode() {
        return mValue != null ? mValue.hashCode() : 0;
    }
}
