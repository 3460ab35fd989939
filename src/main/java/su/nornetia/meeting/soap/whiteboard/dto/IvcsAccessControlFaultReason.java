/*
 * Wraps one access-control fault reason and converts it to and from its constant name, with null
 * meaning no reason or an unrecognized one. equals and hashCode compare only that value, so two
 * wrappers around the same constant act as the same map key.
 */
package su.nornetia.meeting.soap.whiteboard.dto;

import java.io.Serializable;

public class IvcsAccessControlFaultReason implements Serializable {
	
	// Types definitions
	
	public enum Value {
		INSUFFICIENT_RIGHTS,
		NOT_IN_CONFERENCE_SESSION,
		NOT_IN_PRESENTATION,
		ILLEGAL_STATE,
		ILLEGAL_ARGUMENT,
		FEATURE_NOT_SUPPORTED,
		BILLING_RESTRICTION,
		LICENSE_RESTRICTION,
		NUMBER_OF_ATTEMPTS_EXCEEDED,
		FS_LIMIT_RESTRICTION,
		MEDIA_SERVER_OVERLOADED,
		AD_HOC_EVENT_CREATE_ERROR,
		SECURITY_LEVEL_VIOLATION
	};
	
	
	// Attributes definitions
	
	public Value mValue;
	
	
	// Constructors
	
	public IvcsAccessControlFaultReason() {
	}
	
	public IvcsAccessControlFaultReason(Value data) {
		this.mValue = data;
	}
	
	
	// Methods
	
	public void loadFromString(String string) {
		try {
			// Matching is exact and case-sensitive: "ILLEGAL_STATE" gives ILLEGAL_STATE, while
			// "illegal_state" or the "null" text written by saveToString gives null.
			this.mValue = Value.valueOf(Value.class, string);
		}
		catch (IllegalArgumentException e) {
			this.mValue = null;
		}
	}
	
	public String saveToString() {
		return null == this.mValue ? "null" : this.mValue.toString();
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		IvcsAccessControlFaultReason other = (IvcsAccessControlFaultReason) obj;
		if (this.mValue != other.mValue)
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		return (this.mValue == null) ? 0 : this.mValue.hashCode();
	}
}
