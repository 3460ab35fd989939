/*
 * Wraps a cascade role as a nullable enum that converts to and from its constant name, with
 * equality and hashing on that value.
 */
package su.nornetia.meeting.soap.conference.dto;

import java.io.Serializable;

public class CascadeType implements Serializable {

	public enum Value
	{
		NONE,
		SLAVE,
		MASTER

	}

	public CascadeType() {
	}

	public CascadeType(Value value) {
		mValue = value;
	}

	public Value mValue;

	public void loadFromString(String text) {
		try {
			// An unrecognised name sets the value to null rather than throwing, and text is
			// matched case-sensitively against the constant names.
			mValue = Value.valueOf(Value.class, text);
		} catch (IllegalArgumentException e) {
			mValue = null;
		}
	}

	public String saveToString() {
		return (mValue == null) ? "null" : mValue.toString();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if ((o == null) || (getClass() != o.getClass())) return false;

		CascadeType that = (CascadeType)o;
		return mValue == that.mValue;
	}

	@Override
	public int hashCode() {
		return ((mValue != null) ? mValue.hashCode() : 0);
	}

}
