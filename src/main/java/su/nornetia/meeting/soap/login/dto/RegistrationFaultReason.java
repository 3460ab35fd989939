/*
 * Holds a registration failure reason as an enum and converts it to and from its constant name for
 * SOAP text. Equality and hash code depend only on that value.
 */
package su.nornetia.meeting.soap.login.dto;

import java.io.Serializable;

/**
 * Wraps the reason of a failed registration for SOAP text transport.
 */
public class RegistrationFaultReason implements Serializable
{
    public enum Value {
        USER_ALREADY_EXIST
    };
    public Value mValue;

    public RegistrationFaultReason()
    {
    }

    public RegistrationFaultReason(Value value) {
        mValue = value;
    }

    /**
     * Unknown names become a null value instead of an error.
     */
    public void loadFromString(String s)
    {
        try {
            // Names must match exactly. A null argument throws NullPointerException, which is not
            // caught.
            mValue = Value.valueOf(Value.class, s);
        } catch (IllegalArgumentException exception) {
            mValue = null;
        }
    }

    public String saveToString()
    {
        // Unset is written as "null", which is no constant name and so reads back as null.
        return mValue == null ? "null" : mValue.toString();
    }

    @Override
    public boolean equals(Object value) {
        if (this == value)
            return true;
        if (value == null || getClass() != value.getClass())
            return false;

        RegistrationFaultReason anotherValue = (RegistrationFaultReason) value;
        if (mValue != anotherValue.mValue)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        return mValue != null ? mValue.hashCode() : 0;
    }
}
