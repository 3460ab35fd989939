/*
 * Wraps the media mode enum for text transport in SOAP; two instances are equal when they hold the
 * same value.
 */
package su.nornetia.meeting.soap.newMobileApp.dto;

import java.io.Serializable;

public class MediaState implements Serializable {

	public MediaState() {
	}

	public MediaState(Value value) {
		mValue = value;
	}

	public void loadFromString(final String pValue) {
		try {
			// An unknown or wrongly cased name, or the text null written by saveToString, leaves
			// mValue null.
			mValue = Value.valueOf(Value.class, pValue);
		} catch (IllegalArgumentException exp) {
			mValue = null;
		}
	}

	public String saveToString() {
		return mValue == null ? "null" : mValue.toString();
	}

	public Value mValue;

	@Override
	public boolean equals(final Object pOther) {
		if (this == pOther)
			return true;
		if (pOther == null || getClass() != pOther.getClass())
			return false;

		MediaState other = (MediaState) pOther;

		return mValue == other.mValue;
	}

	@Override
	public int hashCode() {
		int result = 0;
		// Because result starts at 0, this is just the enum's hash, or 0 when mValue is null.
		result = 31 * result + (mValue != null ? mValue.hashCode() : 0);
		return result;
	}

	public static enum Value {
		NONE, AUDIO, VIDEO, AUDIO_VIDEO
	}

}
