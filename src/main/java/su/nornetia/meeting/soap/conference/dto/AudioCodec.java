/*
 * Wraps an audio codec choice as a nullable enum value that converts to and from its constant
 * name, with equality and hashing based on that value.
 */
package su.nornetia.meeting.soap.conference.dto;

import java.io.Serializable;

public class AudioCodec implements Serializable {

	public enum Value
	{
		AUTO,
		SPEEX,
		PCMA,
		PCMU,
		GSM,
		G722,
		G729,
		OPUS,
		G7221,
		ALL

	}

	public AudioCodec() {
	}

	public AudioCodec(Value value) {
		mValue = value;
	}

	public Value mValue;

	public void loadFromString(String text) {
		try {
			mValue = Value.valueOf(Value.class, text);
		} catch (IllegalArgumentException e) {
			mValue = null;
		}
	}

	public String saveToString() {
		// A missing value is written as the text null, which loadFromString maps back to null
		// since no constant has that name.
		return (mValue == null) ? "null" : mValue.toString();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if ((o == null) || (getClass() != o.getClass())) return false;

		AudioCodec that = (AudioCodec)o;
		return mValue == that.mValue;
	}

	@Override
	public int hashCode() {
		return ((mValue != null) ? mValue.hashCode() : 0);
	}

}
