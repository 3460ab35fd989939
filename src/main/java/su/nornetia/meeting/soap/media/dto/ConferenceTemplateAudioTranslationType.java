/*
 * Wraps the choice between phone-only and VoIP-only audio so it can be sent as its constant name
 * and read back.
 */
package su.nornetia.meeting.soap.media.dto;

import java.io.Serializable;

public class ConferenceTemplateAudioTranslationType implements Serializable
{
    public enum Value {
        PHONE_ONLY,
        VOIP_ONLY
    };
    public Value mValue;

    public ConferenceTemplateAudioTranslationType()
    {
    }

	public ConferenceTemplateAudioTranslationType(Value value) {
		mValue = value;
	}

    public void loadFromString(String s)
    {
        try {
            // PHONE_ONLY and VOIP_ONLY are the only names that parse; anything else, such as
            // PHONE, gives null, and a null argument throws NullPointerException.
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

		// Equality and hashCode both depend only on mValue, so wrappers holding the same constant
		// act as one key in hash collections.
		ConferenceTemplateAudioTranslationType anotherValue = (ConferenceTemplateAudioTranslationType) value;
		if (mValue != anotherValue.mValue)
			return false;

		return true;
	}

    @Override
	public int hashCode() {
		return mValue != null ? mValue.hashCode() : 0;
	}
}
