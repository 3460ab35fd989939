/*
 * Holds one fault reason constant, or null, and converts it to and from the constant's name;
 * equality and hash code depend only on the held constant.
 */
package su.nornetia.meeting.soap.conference.dto;

import java.io.Serializable;

/**
 * Reason of a fault raised when a ticket is bound to a session.
 */
public class TicketBindingFaultReason implements Serializable {
	public enum Value {
		TICKET_CONNECTIONS_LIMIT_EXCEEDED,
		TICKET_INVALID,
		TICKET_INVALID_PASSCODE,
		CONFERENCE_SESSION_FINISHED,
		CONFERENCE_SESSION_DELETED,
		CONFERENCE_SESSION_IS_NOT_ACTIVE,
		UNKNOWN
	}

	public Value mValue;

	public TicketBindingFaultReason() {
	}

	public TicketBindingFaultReason(Value value) {
		mValue = value;
	}

	/**
	 * Unknown names become a null value.
	 */
	public void loadFromString(String s) {
		try {
			// The text must match a constant name exactly, letter case included. The text "null",
			// which saveToString writes for an empty value, matches no constant and so gives null
			// here.
			mValue = Value.valueOf(Value.class, s);
		} catch (IllegalArgumentException exception) {
			mValue = null;
		}
	}

	public String saveToString() {
		return mValue == null ? "null" : mValue.toString();
	}

	@Override
	public boolean equals(Object value) {
		if (this == value)
			return true;
		if (value == null || getClass() != value.getClass())
			return false;

		return mValue == ((TicketBindingFaultReason) value).mValue;
	}

	@Override
	public int hashCode() {
		return mValue != null ? mValue.hashCode() : 0;
	}
}
