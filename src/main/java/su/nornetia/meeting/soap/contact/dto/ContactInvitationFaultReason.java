/*
 * Holds one of two invitation fault reasons and converts it to and from its constant name. Two
 * instances are equal when they are the same class and hold the same constant, and a null value
 * hashes to 0.
 */
package su.nornetia.meeting.soap.contact.dto;

import java.io.Serializable;

@SuppressWarnings("serial")
public class ContactInvitationFaultReason implements Serializable
{

	public enum Value { INVITATION_NOT_FOUND, NOT_INVITATION_OWNER }

	public Value mValue;

	public ContactInvitationFaultReason() { }

	public ContactInvitationFaultReason(Value value) { this.mValue = value; }

	/**
	 * Names that match no constant, such as "null", set mValue to null.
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
		return this == other || other != null && this.getClass() == other.getClass() && this.mValue == ((ContactInvitationFaultReason) other).mValue;
	}

	@Override
	public int hashCode() {
		return (this.mValue != null) ? this.mValue.hashCode() : 0;
	}

}
