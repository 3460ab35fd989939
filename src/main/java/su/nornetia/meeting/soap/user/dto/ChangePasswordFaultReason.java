/*
 * Wraps one of six fixed change-password failure reasons so it can travel as text. saveToString
 * and loadFromString convert by constant name, and equals and hashCode look only at the held
 * value.
 */
package su.nornetia.meeting.soap.user.dto;

import java.io.Serializable;

public class ChangePasswordFaultReason implements Serializable {

    public ChangePasswordFaultReason() {
    }

    public ChangePasswordFaultReason(Value value) {
        mValue = value;
    }

    @SuppressWarnings("unused")
    public enum Value {

        UNKNOWN,
        INVALID_NEW_PASSWORD,
        INVALID_OLD_PASSWORD,
        IVCS_BILLING_ERROR,
        PASSWORD_MODIFICATION_DISABLED,
        FORBIDDEN;
    }

    public Value mValue;

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if ((obj == null) || (getClass() != obj.getClass()))
            return false;

        return mValue == ((ChangePasswordFaultReason) obj).mValue;
    }

    @Override
    public int hashCode() {
        return (int) ((mValue != null) ? mValue.hashCode() : 0);
    }

    /**
     * Matching is exact and case-sensitive: "IVCS_BILLING_ERROR" gives that constant, while any
     * other name, including the "null" text written for an empty value, leaves mValue null.
     */
    public void loadFromString(String value) {
        try {
            mValue = Value.valueOf(Value.class, value);
        } catch (IllegalArgumentException _ex) {
            mValue = null;
        }
    }

    public String saveToString() {
        return (mValue == null) ? "null" : mValue.toString();
    }
}
