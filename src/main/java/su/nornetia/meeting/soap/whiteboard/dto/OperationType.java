/*
 * Wraps an ADD, DELETE or CHANGE marker and converts it to and from its constant name. equals and
 * hashCode depend only on that value.
 */
package su.nornetia.meeting.soap.whiteboard.dto;

import java.io.Serializable;

public class OperationType implements Serializable {
	
	// Types definitions
	
	public enum Value {
		ADD,
		DELETE,
		CHANGE
	};
	
	
	// Attributes definitions
	
	public Value mValue;
	
	
	// Constructors
	
	public OperationType() {
	}
	
	public OperationType(Value data) {
		this.mValue = data;
	}
	
	
	// Methods
	
	public void loadFromString(String string) {
		try {
			this.mValue = Value.valueOf(Value.class, string);
		}
		catch (IllegalArgumentException e) {
			this.mValue = null;
		}
	}
	
	public String saveToString() {
		// An unset value is written as the text "null", which loadFromString cannot match and so
		// reads back as null, keeping the round trip consistent.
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
		OperationType other = (OperationType) obj;
		if (this.mValue != other.mValue)
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		return (this.mValue == null) ? 0 : this.mValue.hashCode();
	}
}
