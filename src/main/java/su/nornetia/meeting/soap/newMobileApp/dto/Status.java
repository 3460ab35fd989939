package su.nornetia.meeting.soap.newMobileApp.dto;

import java.io.Serializable;

/**
 * Wraps the status of an outgoing call to a participant for SOAP text transport.
 */
public class Status implements Serializable
{
    public enum Value {
        REDIAL
    };
    public Value mValue;

    public Status()
    {
    }

    public Status(Value value) {
        mValue = value;
    }

    /**
     * Unknown names become a null value instead of an error.
     */
    public void loadFromString(String s)
    {
        try {
            mValue = Value.valueOf(Value.class, s);
        } catch (IllegalArgumentException exception) {
            mValue = null;
        }
    }

    public String saveToString()
    {
        return mValue == null ? "null" : mValue.toString();
    }

    @Override
    public boolean equals(Object value) {
        if (this == value)
            return true;
        if (value == null || getClass() != value.getClass())
            return false;

        Status anotherValue = (Status) value;
        if (mValue != anotherValue.mValue)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        return mValue != null ? mValue.hashCode() : 0;
    }
}
