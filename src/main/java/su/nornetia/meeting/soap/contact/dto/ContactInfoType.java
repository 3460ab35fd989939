/*
 * Wraps a PHONE or EMAIL choice so it can travel as text. loadFromString maps a constant name onto
 * the enum, saveToString writes the name back, and equality and hashing depend only on the held
 * constant.
 */
package su.nornetia.meeting.soap.contact.dto;

import java.io.Serializable;

@SuppressWarnings("serial")
public class ContactInfoType implements Serializable
{

	public enum Value { PHONE, EMAIL }

	public Value mValue;

	public ContactInfoType() { }

	public ContactInfoType(Value value) { this.mValue = value; }

	/**
	 * A name that matches no constant, including the "null" written by saveToString, leaves mValue
	 * null instead of throwing.
	 */
	public void loadFromString(String str) {
		try { this.mValue = Value.valueOf(Value.class, str); }
		catch (IllegalArgumentException e) { this.mValue = null; }
	}

	public String saveToString() {
		return (this.mValue == null) ? "null" : this.mValue.toString();
	}

	@Override
	public boolean equals(Object other) {
		return this == other || other != null && this.getClass() == other.getClass() && this.mValue == ((ContactInfoType) other).mValue;
	}

	@Override
	public int hashCode() {
		return (this.mValue != null) ? this.mValue.hashCode() : 0;
	}

}
