/*
 * Wraps a privacy setting as one of three enum constants and converts it to and from the
 * constant's exact name. An unknown name loads as null, and a null value saves as the text "null",
 * which loads back as null because no constant has that name.
 */
package su.nornetia.meeting.soap.user.dto;

import java.io.Serializable;

public class Privacy  implements Serializable {

	public enum Value {
		PUBLIC,
		AUTHORIZED,
		NOBODY,
		
	}

	public Value mValue;

	public Privacy() {
	}
	
	public Privacy(Value value) {
		mValue = value;
	}

	public void loadFromString(String string) {
		try {
			mValue = Value.valueOf(Value.class, string);
		} catch (IllegalArgumentException e) {
			mValue = null;
		}
	}
	
	public String saveToString() {
		String lString;
		if (mValue == null) {
			lString = "null";
		} else {
			lString = mValue.toString();
		}
		
		return lString;
	}
	
	@Override
	public boolean equals(Object pO) {
		if (this == pO) {
			return true;
		}
		if (pO == null || getClass() != pO.getClass()) {
			return false;
		}
		Privacy lPrivacy = (Privacy) pO;
		if (mValue != lPrivacy.mValue) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		int lHashCode;
		lHashCode = 0;
		if ((mValue != null)) {
			// Because the start is 0, the multiply adds nothing, so the hash is the constant's own
			// hash, or 0 when unset.
			lHashCode = (lHashCode * 37) + mValue.hashCode();
		}
		return lHashCode;
	}

}
