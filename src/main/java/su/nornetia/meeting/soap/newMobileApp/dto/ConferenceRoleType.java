package su.nornetia.meeting.soap.newMobileApp.dto;

import java.io.Serializable;

/**
 * Wraps a participant role for SOAP text transport. The constants are kept in the same order in
 * every service package, because roles are converted between packages by ordinal.
 */
public class ConferenceRoleType implements Serializable
{
    public enum Value {
        MODERATOR,
        SPEAKER,
        ATTENDEE
    };
    public Value mValue;

    public ConferenceRoleType()
    {
    }

    public ConferenceRoleType(Value value) {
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

        ConferenceRoleType anotherValue = (ConferenceRoleType) value;
        if (mValue != anotherValue.mValue)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        return mValue != null ? mValue.hashCode() : 0;
    }
}
