/*
 * Wraps one conference feature flag as a nullable enum constant that converts to and from its
 * constant name for SOAP text and compares by that constant.
 */
package su.nornetia.meeting.soap.conferenceTemplate.dto;

import java.io.Serializable;

public class ConferenceFeatureType implements Serializable
{
    public enum Value {
        HIDE_HAND_UP,
        HIDE_POLL,
        RECORD_AUTO_START,
        HIDE_DOCUMENTS,
        HIDE_WHITEBOARD,
        HIDE_DESKTOPSHARING,
        HIDE_RECORDING,
        REQUIRE_RTMP_FOR_WEBINAR_VIEWERS,
        FORCE_STOP,
        ALWAYS_SHOW_PARTICIPANT_IN_STAGE,
        ACTIVE_SPEAKER_INDICATION
    };
    public Value mValue;

    public ConferenceFeatureType()
    {
    }

	public ConferenceFeatureType(Value value) {
		mValue = value;
	}

    public void loadFromString(String s)
    {
        try {
            // An unknown name leaves mValue null instead of failing. A null string is not caught,
            // because Enum.valueOf throws NullPointerException for it.
            mValue = Value.valueOf(Value.class, s);
        } catch (IllegalArgumentException exception) {
            mValue = null;
        }
    }

    public String saveToString()
    {
        // Null is written as the text "null", which loadFromString maps back to null.
        return mValue == null ? "null" : mValue.toString();
    }
    
    @Override
	public boolean equals(Object value) {
		if (this == value)
			return true;
		if (value == null || getClass() != value.getClass())
			return false;

		ConferenceFeatureType anotherValue = (ConferenceFeatureType) value;
		if (mValue != anotherValue.mValue)
			return false;

		return true;
	}

    @Override
	public int hashCode() {
		return mValue != null ? mValue.hashCode() : 0;
	}
}
