/*
 * Marks whether a template is custom or standard, as a nullable enum constant converted to and
 * from its name for SOAP and compared by constant.
 */
package su.nornetia.meeting.soap.conferenceTemplate.dto;

import java.io.Serializable;

public class ConferenceTemplateOwnerType implements Serializable
{
    public enum Value {
        CUSTOM_TEMPLATE,
        STANDARD_TEMPLATE
    };
    public Value mValue;

    public ConferenceTemplateOwnerType()
    {
    }

	public ConferenceTemplateOwnerType(Value value) {
		mValue = value;
	}

    public void loadFromString(String s)
    {
        try {
            // Text that is neither CUSTOM_TEMPLATE nor STANDARD_TEMPLATE yields null; a null
            // string throws NullPointerException.
            mValue = Value.valueOf(Value.class, s);
        } catch (IllegalArgumentException exception) {
            mValue = null;
        }
    }

    public String saveToString()
    {
        // Writes "null" for an unset owner type, which reads back as null.
        return mValue == null ? "null" : mValue.toString();
    }
    
    @Override
	public boolean equals(Object value) {
		if (this == value)
			return true;
		if (value == null || getClass() != value.getClass())
			return false;

		ConferenceTemplateOwnerType anotherValue = (ConferenceTemplateOwnerType) value;
		if (mValue != anotherValue.mValue)
			return false;

		return true;
	}

    @Override
	public int hashCode() {
		return mValue != null ? mValue.hashCode() : 0;
	}
}
