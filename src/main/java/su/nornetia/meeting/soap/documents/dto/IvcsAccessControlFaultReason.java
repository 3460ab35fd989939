/*
 * Wraps one constant from a fixed set of access-control fault reasons and converts it to and from
 * the constant's name. Equality and the hash depend on that constant alone.
 */
package su.nornetia.meeting.soap.documents.dto;

import java.io.Serializable;

public class IvcsAccessControlFaultReason implements Serializable {

	public static enum Value {

		INSUFFICIENT_RIGHTS, NOT_IN_CONFERENCE_SESSION, NOT_IN_PRESENTATION,

		ILLEGAL_STATE, ILLEGAL_ARGUMENT, FEATURE_NOT_SUPPORTED,

		BILLING_RESTRICTION, LICENSE_RESTRICTION, NUMBER_OF_ATTEMPTS_EXCEEDED,

		FS_LIMIT_RESTRICTION, MEDIA_SERVER_OVERLOADED, AD_HOC_EVENT_CREATE_ERROR,

		SECURITY_LEVEL_VIOLATION

	}

	public Value mValue;

	public IvcsAccessControlFaultReason() {
		super();
	}

	public IvcsAccessControlFaultReason(Value value) {
		super();
		mValue = value;
	}

	/**
	 * An unknown name is caught and leaves the value null. For example, "null", which saveToString
	 * writes for an unset value, reads back as null because no constant has that name.
	 */
	public void loadFromString(String str) {
		try {
			mValue = Value.valueOf(Value.class, str);
		} catch (IllegalArgumentException e) {
			mValue = null;
		}
	}

	public String saveToString() {
		return mValue == null ? "null" : mValue.toString();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		IvcsAccessControlFaultReason that = (IvcsAccessControlFaultReason) o;
		return mValue == that.mValue;
	}

	@Override
	public int hashCode() {
		return (mValue != null ? mValue.hashCode() : 0);
	}

}
