/*
 * Wraps one access-control fault reason constant and converts it to and from the constant's name
 * for SOAP transfer. Equality and hash code depend only on the wrapped constant, so two wrappers
 * around the same constant are equal.
 */
package su.nornetia.meeting.soap.userRecovery.dto;

import java.io.Serializable;

public class IvcsAccessControlFaultReason implements Serializable {
    public enum Value {
        INSUFFICIENT_RIGHTS, NOT_IN_CONFERENCE_SESSION, NOT_IN_PRESENTATION, ILLEGAL_STATE, ILLEGAL_ARGUMENT,
        FEATURE_NOT_SUPPORTED, BILLING_RESTRICTION, LICENSE_RESTRICTION, NUMBER_OF_ATTEMPTS_EXCEEDED, FS_LIMIT_RESTRICTION,
        MEDIA_SERVER_OVERLOADED, AD_HOC_EVENT_CREATE_ERROR, SECURITY_LEVEL_VIOLATION
    }

    public Value mValue;

    public IvcsAccessControlFaultReason() {
    }

    public IvcsAccessControlFaultReason(Value value) {
        this.mValue = value;
    }

    public void loadFromString(String str) {
        try {
            // Matching is exact and case-sensitive: "ILLEGAL_STATE" gives ILLEGAL_STATE,
            // "illegal_state" gives null, and a null string throws NullPointerException, which is
            // not caught.
            mValue = Value.valueOf(Value.class, str);
        } catch (IllegalArgumentException e) {
            mValue = null;
        }
    }

    public String saveToString() {
        // A null value is written as the text "null", which names no constant, so loading it
        // yields null again.
        return mValue == null ? "null" : mValue.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        IvcsAccessControlFaultReason that = (IvcsAccessControlFaultReason) o;
        return mValue == that.mValue;
    }

    @Override
    public int hashCode() {
        // 0 for a null value keeps the hash consistent with equals.
        return mValue != null ? mValue.hashCode() : 0;
    }
}
