/*
 * Wraps a media server distribution mode as an enum constant and converts it to and from the
 * constant's name for SOAP text; equality and hash follow only the constant.
 */
package su.nornetia.meeting.soap.conference.dto;

import java.io.Serializable;

public class MediaServerDistribution implements Serializable {

	public MediaServerDistribution() {
	}

	public MediaServerDistribution(Value value) {
		mValue = value;
	}

	public void loadFromString(final String pValue) {
		try {
			// Only the exact names "STATIC" and "GEO" match; anything else is caught and leaves
			// the value null.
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

		MediaServerDistribution other = (MediaServerDistribution) pOther;

		return mValue == other.mValue;
	}

	@Override
	public int hashCode() {
		int result = 0;
		result = 31 * result + (mValue != null ? mValue.hashCode() : 0);
		return result;
	}

	public static enum Value {
		STATIC, GEO
	}

}
