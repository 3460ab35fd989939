/*
 * Serializable holder for one of a fixed set of fault reason constants, converted to and from the
 * constant's name as text. Equality and hash code depend only on that constant.
 */
package su.nornetia.meeting.soap.contact.dto;

import java.io.Serializable;

public class IvcsAccessControlFaultReason implements Serializable {

    public enum Value {
        INSUFFICIENT_RIGHTS,
        NOT_IN_CONFERENCE_SESSION,
        NOT_IN_PRESENTATION,
        ILLEGAL_STATE,
        ILLEGAL_ARGUMENT,
        FEATURE_NOT_SUPPORTED,
        BILLING_RESTRICTION,
        LICENSE_RESTRICTION,
        NUMBER_OF_ATTEMPTS_EXCEEDED,
        FS_LIMIT_RESTRICTION,
        MEDIA_SERVER_OVERLOADED,
        AD_HOC_EVENT_CREATE_ERROR,
        SECURITY_LEVEL_VIOLATION,
    }

    public Value mValue;

    public IvcsAccessControlFaultReason() {
    }

    public IvcsAccessControlFaultReason(Value aValue) {
        super();
        mValue = aValue;
    }

    public void loadFromString(String aPropertyValue) {
        try {
            // Matching is exact and case-sensitive. "ILLEGAL_STATE" gives Value.ILLEGAL_STATE,
            // while "illegal_state" or "null" throw IllegalArgumentException, which is caught and
            // leaves mValue null. A null argument raises NullPointerException, which is not
            // caught.
            mValue = Value.valueOf(Value.class, aPropertyValue);
        } catch (IllegalArgumentException e) {
            mValue = null;
        }
    }

    public String saveToString() {
        return (null == mValue) ? "null" : mValue.toString();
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
        // A null mValue hashes to 0, and two instances whose values are both null are equal.
        return mValue != null ? mValue.hashCode() : 0;
    }
}
