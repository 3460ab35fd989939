/*
 * Wraps one invite answer as an enum constant and turns it to and from the constant's name for use
 * as SOAP text. Equality and hash depend only on that constant.
 */
package su.nornetia.meeting.soap.conference.dto;

import java.io.Serializable;

public class InviteResponseType implements Serializable {

	public InviteResponseType() {
	}

	public InviteResponseType(Value value) {
		mValue = value;
	}

	public void loadFromString(final String pValue) {
		try {
			// Lookup is case-sensitive: "MAYBE" gives MAYBE, while "maybe" or any unknown text
			// lands in the catch and clears the value to null.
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

		InviteResponseType other = (InviteResponseType) pOther;

		return mValue == other.mValue;
	}

	@Override
	public int hashCode() {
		int result = 0;
		result = 31 * result + (mValue != null ? mValue.hashCode() : 0);
		return result;
	}

	public static enum Value {
		NONE, APPROVE, REJECT, MAYBE
	}

}
