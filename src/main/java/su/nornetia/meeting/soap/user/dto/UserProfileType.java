/*
 * Wraps a user's profile role as one of six enum constants, read from and written as the
 * constant's exact, case-sensitive name. An unrecognised name loads as null, and a null value
 * saves as the text "null", which loads back as null. Equality and hash depend only on the class
 * and the wrapped constant, so two wrappers of the same role act as the same map key.
 */
package su.nornetia.meeting.soap.user.dto;

import java.io.Serializable;

public class UserProfileType implements Serializable {

	public enum Value {
		ADMIN,
		SUPER_ADMIN,
		USER,
		OPERATOR,
		ADMIN_IVCS,
		DOMAIN_ADMIN,
	}

	public Value mValue;

	public UserProfileType() {
	}
	
	public UserProfileType(Value value) {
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
		UserProfileType lUserProfileType = (UserProfileType) pO;
		if (mValue != lUserProfileType.mValue) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		int lHashCode;
		lHashCode = 0;
		if ((mValue != null)) {
			lHashCode = (lHashCode * 37) + mValue.hashCode();
		}
		return lHashCode;
	}

}
