/*
 * Wraps one of four contact kinds as an enum constant, which is stored and restored by its name so
 * it can be sent as a plain SOAP string.
 */
package su.nornetia.meeting.soap.contact.dto;

import java.io.Serializable;

@SuppressWarnings("serial")
public class ContactType implements Serializable
{

	public enum Value { FOREIGN, COMPANY, DIRECTORY, NOTE }

	public Value mValue;

	public ContactType() { }

	public ContactType(Value value) { this.mValue = value; }

	public void loadFromString(String str) {
		try { this.mValue = Value.valueOf(Value.class, str); }
		catch (IllegalArgumentException e) { this.mValue = null; }
	}

	/**
	 * A null value is written as "null", which loadFromString turns back into null, so the empty
	 * state survives a round trip.
	 */
	public String saveToString() {
		return (this.mValue == null) ? "null" : this.mValue.toString();
	}

	@Override
	public boolean equals(Object other) {
		return this == other || other != null && this.getClass() == other.getClass() && this.mValue == ((ContactType) other).mValue;
	}

	@Override
	public int hashCode() {
		return (this.mValue != null) ? this.mValue.hashCode() : 0;
	}

}
