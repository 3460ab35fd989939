/*
 * Wraps a layout choice enum so it can be written as text and read back.
 */
package su.nornetia.meeting.soap.media.dto;

import java.io.Serializable;

public class LayoutPreference implements Serializable {

	public LayoutPreference() {
	}

	public LayoutPreference(Value value) {
		mValue = value;
	}

	/**
	 * Unknown names give a null value instead of an error. The "null" text that saveToString
	 * writes for an unset value therefore reads back as null.
	 */
	public void loadFromString(final String pValue) {
		try {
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

		LayoutPreference other = (LayoutPreference) pOther;

		return mValue == other.mValue;
	}

	@Override
	public int hashCode() {
		int result = 0;
		// Starting from 0, the result equals the enum's own hash, or 0 when no value is set. This
		// agrees with equals, which compares the values by identity.
		result = 31 * result + (mValue != null ? mValue.hashCode() : 0);
		return result;
	}

	public static enum Value {
		SELECTED_BY_USER, DEFAULT, ALTERNATIVE1, ALTERNATIVE2, FIXED
	}

}
