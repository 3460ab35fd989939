package su.nornetia.meeting.soap.login.dto;

import java.io.Serializable;

/**
 * 
 * Simple Enumeration type class.
 */

public class IvcsAccessControlFaultReason implements Serializable {

	/* Enumeration Values */
	public enum Value {

		INSUFFICIENT_RIGHTS, NOT_IN_CONFERENCE_SESSION, NOT_IN_PRESENTATION, ILLEGAL_STATE, ILLEGAL_ARGUMENT, FEATURE_NOT_SUPPORTED, BILLING_RESTRICTION, LICENSE_RESTRICTION, NUMBER_OF_ATTEMPTS_EXCEEDED, FS_LIMIT_RESTRICTION, MEDIA_SERVER_OVERLOADED, AD_HOC_EVENT_CREATE_ERROR, SECURITY_LEVEL_VIOLATION;

	};

	/* value */
	public Value mValue;

	/* the default (no arg) constructor */

	public IvcsAccessControlFaultReason() {
	}

	/* other constructor */

	public IvcsAccessControlFaultReason(Value mValue) {
		super();
		this.mValue = mValue;
	}

	/* load the value from the given string */

	public void loadFromString(String string) {
		try {
			// Unrecognised or differently cased names, such as "illegal_state", give a null mValue
			// rather than an exception, so callers must check mValue.
			this.mValue = IvcsAccessControlFaultReason.Value.valueOf(Value.class, string);
		} catch (java.lang.IllegalArgumentException e) {
			this.mValue = null;
		}
	}

	/* returned the string version of this value */

	public String saveToString() {
		// A missing value is written as "null", which loadFromString turns back into a null
		// mValue.
		String str = mValue == null ? "null" : mValue.toString();
		return str;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		// Equality needs the same class and the same constant. hashCode returns 0 when mValue is
		// null, consistent with equals.
		if (o == null || getClass() != o.getClass())
			return false;
		return mValue == ((IvcsAccessControlFaultReason) o).mValue;
	}

	@Override
	public int hashCode() {
		return mValue != null ? mValue.hashCode() : 0;
	}

}
