package su.nornetia.meeting.soap.media.dto;

import java.io.Serializable;

/**
 * Wraps a conference session state for SOAP text transport. The constants are kept in the same
 * order in every service package, because states are converted between packages by ordinal.
 */
public class ConferenceSessionState implements Serializable
{
    public enum Value {
        NO_STARTED,
        ACTIVE,
        PAUSE,
        STOPPED
    };
    public Value mValue;

    public ConferenceSessionState()
    {
    }

    public ConferenceSessionState(Value value) {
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

        ConferenceSessionState anotherValue = (ConferenceSessionState) value;
        if (mValue != anotherValue.mValue)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        return mValue != null ? mValue.hashCode() : 0;
    }
}
