/*
 * Wraps one of a fixed set of access-fault values and converts it to and from its text form for
 * SOAP transport. Equality and hashing depend only on the wrapped value.
 */
package su.nornetia.meeting.soap.chat.dto;

import java.io.Serializable;

public class IvcsAccessControlFaultReason implements Serializable {

    /* Enum */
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


    /* Constructors */
    public IvcsAccessControlFaultReason() {
    }

    public IvcsAccessControlFaultReason(Value value) {
        mValue = value;
    }


    /* Save and load */
    public void loadFromString(String string) {
        try {
            // The text must match a constant name exactly, so "ILLEGAL_STATE" loads but
            // "illegal_state" sets the value to null.
            mValue = Value.valueOf(Value.class, string);
        } catch (IllegalArgumentException iae) {
            mValue = null;
        }

    }

    public String saveToString() {
        // A null value is written as the text "null". loadFromString finds no constant with that
        // name and turns it back into null.
        return mValue == null ? "null" : mValue.toString();
    }


    /* equals and hashCode */
    @Override
    public boolean equals(Object o) {
        // Only objects of exactly this class can match, so a subclass holding the same value is
        // not equal.
        return this == o || !(o == null || getClass() != o.getClass()) && mValue == ((IvcsAccessControlFaultReason) o).mValue;
    }

    @Override
    public int hashCode() {
        return mValue != null ? mValue.hashCode() : 0;
    }
}
