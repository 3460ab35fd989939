package su.nornetia.meeting.soap.conference.dto;

import java.io.Serializable;

/**
 * Wraps a participant role for SOAP text transport. Equal wrappers compare equal, so a list of roles
 * can be searched with contains.
 * The constant order must stay the same as in the other service packages: roles are converted
 * between them by ordinal.
 */
public class ConferenceRoleType implements Serializable {
	public enum Value {
		MODERATOR,
		SPEAKER,
		ATTENDEE
	}

	public Value mValue;

	public ConferenceRoleType() {
	}

	public ConferenceRoleType(Value value) {
		mValue = value;
	}

	/**
	 * Unknown names become a null value.
	 */
	public void loadFromString(String s) {
		try {
			mValue = Value.valueOf(Value.class, s);
		} catch (IllegalArgumentException exception) {
			mValue = null;
		}
	}

	public String saveToString() {
		return mValue == null ? "null" : mValue.toString();
	}

	@Override
	public boolean equals(Object value) {
		if (this == value)
			return true;
		if (value == null || getClass() != value.getClass())
			return false;

		return mValue == ((ConferenceRoleType) value).mValue;
	}

	@Override
	public int hashCode() {
		return mValue != null ? mValue.hashCode() : 0;
	}
}
