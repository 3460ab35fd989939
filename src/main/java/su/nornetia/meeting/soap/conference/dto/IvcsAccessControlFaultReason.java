/*
 * Holds one access-control fault reason as an enum constant and converts it to and from the
 * constant's name, the text form used by the reason property of IvcsAccessControlException.
 */
package su.nornetia.meeting.soap.conference.dto;

import java.io.Serializable;

public class IvcsAccessControlFaultReason implements Serializable {

	public IvcsAccessControlFaultReason() {
	}

	public IvcsAccessControlFaultReason(Value value) {
		mValue = value;
	}

	public void loadFromString(final String pValue) {
		try {
			mValue = Value.valueOf(Value.class, pValue);
		} catch (IllegalArgumentException exp) {
			mValue = null;
		}
	}

	public String saveToString() {
		// An unset value is written as the text "null", which loadFromString matches to no
		// constant, so such a round trip yields null again.
		return mValue == null ? "null" : mValue.toString();
	}

	public Value mValue;

	@Override
	public boolean equals(final Object pOther) {
		if (this == pOther)
			return true;
		if (pOther == null || getClass() != pOther.getClass())
			return false;

		IvcsAccessControlFaultReason other = (IvcsAccessControlFaultReason) pOther;

		// Enum constants are singletons, so identity comparison is enough; two wrappers with no
		// value are equal.
		return mValue == other.mValue;
	}

	@Override
	public int hashCode() {
		int result = 0;
		result = 31 * result + (mValue != null ? mValue.hashCode() : 0);
		return result;
	}

	public static enum Value {
		INSUFFICIENT_RIGHTS, NOT_IN_CONFERENCE_SESSION, NOT_IN_PRESENTATION, ILLEGAL_STATE, ILLEGAL_ARGUMENT, FEATURE_NOT_SUPPORTED, BILLING_RESTRICTION, LICENSE_RESTRICTION, NUMBER_OF_ATTEMPTS_EXCEEDED, FS_LIMIT_RESTRICTION, MEDIA_SERVER_OVERLOADED, AD_HOC_EVENT_CREATE_ERROR, SECURITY_LEVEL_VIOLATION
	}

}
