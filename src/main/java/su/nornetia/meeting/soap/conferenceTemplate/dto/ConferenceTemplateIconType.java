/*
 * Represents a template's icon kind as a nullable enum constant that SOAP carries as its constant
 * name; equality and hashing follow the constant.
 */
package su.nornetia.meeting.soap.conferenceTemplate.dto;

import java.io.Serializable;

public class ConferenceTemplateIconType implements Serializable
{
    public enum Value {
        SIMPLE_MEETING,
        WEBINAR,
        TELECONFERENCE,
        CUSTOM,
        SUPPORT
    };
    public Value mValue;

    public ConferenceTemplateIconType()
    {
    }

	public ConferenceTemplateIconType(Value value) {
		mValue = value;
	}

    public void loadFromString(String s)
    {
        try {
            // Unrecognised or differently cased names set mValue to null instead of throwing; a
            // null argument is not handled here.
            mValue = Value.valueOf(Value.class, s);
        } catch (IllegalArgumentException exception) {
            mValue = null;
        }
    }

    public String saveToString()
    {
        // Gives "null" for an unset value, which loadFromString turns back into null.
        return mValue == null ? "null" : mValue.toString();
    }
    
    @Override
	public boolean equals(Object value) {
		if (this == value)
			return true;
		if (value == null || getClass() != value.getClass())
			return false;

		ConferenceTemplateIconType anotherValue = (ConferenceTemplateIconType) value;
		if (mValue != anotherValue.mValue)
			return false;

		return true;
	}

    @Override
	public int hashCode() {
		return mValue != null ? mValue.hashCode() : 0;
	}
}
