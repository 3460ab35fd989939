package su.nornetia.meeting.soap.login.dto;

import java.io.Serializable;

/**
 * 
 * Simple Enumeration type class.
 */

public class InviteResponseType implements Serializable {

	/* Enumeration Values */
	public enum Value {

		NONE, APPROVE, REJECT, MAYBE;

	};

	/* value */
	public Value mValue;

	/* the default (no arg) constructor */

	public InviteResponseType() {
	}

	/* other constructor */

	public InviteResponseType(Value mValue) {
		super();
		this.mValue = mValue;
	}

	/* load the value from the given string */

	public void loadFromString(String string) {
		try {
			// Requires an exact, case-sensitive name match. "approve" or any unknown name leaves
			// mValue null instead of throwing.
			this.mValue = InviteResponseType.Value.valueOf(Value.class, string);
		} catch (java.lang.IllegalArgumentException e) {
			this.mValue = null;
		}
	}

	/* returned the string version of this value */

	public String saveToString() {
		// A null value is written as the text "null", which loads back as null because no constant
		// has that name.
		String str = mValue == null ? "null" : mValue.toString();
		return str;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		// Requires exactly the same class, so a subclass is never equal. hashCode agrees with
		// this, giving 0 for a null value.
		if (o == null || getClass() != o.getClass())
			return false;
		return mValue == ((InviteResponseType) o).mValue;
	}

	@Override
	public int hashCode() {
		return mValue != null ? mValue.hashCode() : 0;
	}

}
