/*
 * Holds one password-recovery outcome from a fixed set of constants, success included alongside
 * the failures, and converts it to and from the constant's exact name. Matching is case-sensitive,
 * so "UserNotFound" does not load as userNotFound but yields null.
 */
package su.nornetia.meeting.soap.user.dto;

import java.io.Serializable;

public class RecoveryPasswordFaultReason implements Serializable {

	public enum Value {
		unknown, success, userNotFound, userLocked, passwordIncorrect, tokenIncorrect, ivcsBillingError, passwordModificationDisabled
	}

	public Value mValue;

	public RecoveryPasswordFaultReason() {
	}

	public RecoveryPasswordFaultReason(Value value) {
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
		// An unset value is written as the text "null"; loading that text gives null again,
		// because no constant has that name.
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
		RecoveryPasswordFaultReason lRecoveryPasswordFaultReason = (RecoveryPasswordFaultReason) pO;
		if (mValue != lRecoveryPasswordFaultReason.mValue) {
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
