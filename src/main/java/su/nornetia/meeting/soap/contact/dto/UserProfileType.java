package su.nornetia.meeting.soap.contact.dto;

import java.io.Serializable;

public class UserProfileType implements Serializable {

	public enum Value {
		ADMIN, SUPER_ADMIN, USER, OPERATOR, ADMIN_IVCS, DOMAIN_ADMIN;
	}

	/**
	 * Value of the UserProfileType.
	 */
	public Value mValue;

	public UserProfileType() {
	}

	public UserProfileType(Value value) {
		super();
		this.mValue = value;
	}

	/**
	 * Load the object value from a string.
	 * 
	 * @param value
	 */
	public void loadFromString(String value) {
		try {
			// Matches the exact, case-sensitive constant name: "USER" gives USER, while "user" or
			// any unknown name gives null.
			mValue = Value.valueOf(Value.class, value);
		} catch (IllegalArgumentException e) {
			mValue = null;
		}
	}

	/**
	 * Method convert object to String
	 * 
	 * @return Returns the string value of the object.
	 */
	public String saveToString() {
		if (mValue == null) {
			// The text "null" loads back as a null value, since no constant has that name.
			return "null";
		} else {
			return mValue.toString();
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}

		return (mValue == ((UserProfileType) obj).mValue);
	}

	@Override
	public int hashCode() {
		return mValue != null ? mValue.hashCode() : 0;
	}

}
