/*
 * Keeps the conference type as a nullable enum constant that SOAP carries by name; two wrappers
 * are equal when they hold the same constant.
 */
package su.nornetia.meeting.soap.conferenceTemplate.dto;

import java.io.Serializable;

public class ConferenceType implements Serializable
{
    public enum Value {
        EQUITABLE_CONVERSATION,
        WEBINAR
    };
    public Value mValue;

    public ConferenceType()
    {
    }

	public ConferenceType(Value value) {
		mValue = value;
	}

    public void loadFromString(String s)
    {
        try {
            // Any text but EQUITABLE_CONVERSATION or WEBINAR gives null, while null text throws
            // NullPointerException.
            mValue = Value.valueOf(Value.class, s);
        } catch (IllegalArgumentException exception) {
            mValue = null;
        }
    }

    public String saveToString()
    {
        // "null" stands for an unset type and loads back as null.
        return mValue == null ? "null" : mValue.toString();
    }
    
    @Override
	public boolean equals(Object value) {
		if (this == value)
			return true;
		if (value == null || getClass() != value.getClass())
			return false;

		ConferenceType anotherValue = (ConferenceType) value;
		if (mValue != anotherValue.mValue)
			return false;

		return true;
	}

    @Override
	public int hashCode() {
		return mValue != null ? mValue.hashCode() : 0;
	}
}
