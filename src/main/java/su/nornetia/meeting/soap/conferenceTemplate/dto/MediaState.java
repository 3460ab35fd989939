/*
 * Records which media a participant has on as a nullable enum constant, exchanged with SOAP by
 * name and compared by constant.
 */
package su.nornetia.meeting.soap.conferenceTemplate.dto;

import java.io.Serializable;

public class MediaState implements Serializable
{
    public enum Value {
        NONE,
        AUDIO,
        VIDEO,
        AUDIO_VIDEO
    };
    public Value mValue;

    public MediaState()
    {
    }

	public MediaState(Value value) {
		mValue = value;
	}

    public void loadFromString(String s)
    {
        try {
            // Only the four exact names set a value; other text yields null, and null text throws
            // NullPointerException.
            mValue = Value.valueOf(Value.class, s);
        } catch (IllegalArgumentException exception) {
            mValue = null;
        }
    }

    public String saveToString()
    {
        // Writes "null" for an unset state, and that text loads back as null.
        return mValue == null ? "null" : mValue.toString();
    }
    
    @Override
	public boolean equals(Object value) {
		if (this == value)
			return true;
		if (value == null || getClass() != value.getClass())
			return false;

		MediaState anotherValue = (MediaState) value;
		if (mValue != anotherValue.mValue)
			return false;

		return true;
	}

    @Override
	public int hashCode() {
		return mValue != null ? mValue.hashCode() : 0;
	}
}
