package su.nornetia.meeting.soap.conference.dto;

import java.io.Serializable;

/**
 * Wraps the state of a conference session for SOAP text transport.
 * The constant order must stay the same as in the other service packages: states are converted
 * between them by ordinal.
 */
public class ConferenceSessionState implements Serializable {
	public enum Value {
		NO_STARTED,
		ACTIVE,
		PAUSE,
		STOPPED
	}

	public Value mValue;

	public ConferenceSessionState() {
	}

	public ConferenceSessionState(Value value) {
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

		return mValue == ((ConferenceSessionState) value).mValue;
	}

	@Override
	public int hashCode() {
		return mValue != null ? mValue.hashCode() : 0;
	}
}
