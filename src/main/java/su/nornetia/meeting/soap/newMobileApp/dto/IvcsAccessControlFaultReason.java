/*
 * Holds one access-control fault reason as an enum and converts it to and from the constant's
 * exact name, treating unknown names as an unset value. Equality and hashing depend only on the
 * held constant.
 */
package su.nornetia.meeting.soap.newMobileApp.dto;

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
        SECURITY_LEVEL_VIOLATION
    }

    public Value mValue;

    public IvcsAccessControlFaultReason() {
    }

    public IvcsAccessControlFaultReason(Value mValue) {
        this.mValue = mValue;
    }

    public void loadFromString(String value) {
        try {
            // Case-sensitive lookup: "ILLEGAL_STATE" matches, while "illegal_state" or an unlisted
            // code falls to the catch and clears the value.
            mValue = Value.valueOf(Value.class, value);
        } catch (IllegalArgumentException e) {
            mValue = null;
        }
    }

    public String saveToString() {
        // Writes "null" for an unset value; loadFromString turns that text back into null since no
        // constant carries that name.
        return mValue == null ? "null" : mValue.toString();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj == null || getClass() != obj.getClass()) {
            return false;
        } else {
            IvcsAccessControlFaultReason that = (IvcsAccessControlFaultReason) obj;
            // Identity comparison works because enum constants are singletons; two unset reasons
            // are equal.
            return this.mValue == that.mValue;
        }
    }

    @Override
    public int hashCode() {
        // Unset values hash to 0, matching equals for two unset reasons.
        return mValue != null ? mValue.hashCode() : 0;
    }
}
