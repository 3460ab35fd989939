/*
 * Wraps one conference permission as an enum value that can be turned into text for SOAP and read
 * back from that text.
 */
package su.nornetia.meeting.soap.newMobileApp.dto;

import java.io.Serializable;

public class ConferencePermissionType implements Serializable
{
    public enum Value {
        SPEAKER_OTHER,
        RECORD_ACCESS,
        DOWNLOAD_DOCUMENTS,
        UPLOAD_DOCUMENT,
        BOARD_DRAWING,
        CHAT_SEND_WITHOUT_PREMODERATION,
        POLLING_CREATION,
        INVITING_PARTICIPANTS,
        MODERATOR_OTHER,
        SEND_REQUEST_REMOTE_ACCESS,
        DEMONSTRATE_DOCUMENTS,
        PUBLISH_HTTP_REFERENCE_IN_CHAT,
        PUBLISH_MESSAGES_IN_CHAT,
        DOWNLOAD_RECORD,
        RECEIVE_MEDIA
    };
    public Value mValue;

    public ConferencePermissionType()
    {
    }

	public ConferencePermissionType(Value value) {
		mValue = value;
	}

    /**
     * Unknown names set the value to null instead of throwing. A stored "null" from saveToString
     * therefore reads back as null.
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

		ConferencePermissionType anotherValue = (ConferencePermissionType) value;
		// The values are enum constants, so comparing references is enough, and two wrappers with
		// no value are equal.
		if (mValue != anotherValue.mValue)
			return false;

		return true;
	}

    @Override
	public int hashCode() {
		// Matches equals: an unset value hashes to 0.
		return mValue != null ? mValue.hashCode() : 0;
	}
}
