/*
 * Holds one run-type constant and converts it to and from its constant name for text transport,
 * with equality and hashing based on the held constant.
 */
package su.nornetia.meeting.soap.conference.dto;

import java.io.Serializable;

/**
 * Text-serializable wrapper for AUTO or MANUALLY.
 */
public class ConferenceRunType implements Serializable
{
    public enum Value {
        AUTO,
        MANUALLY
    };
    public Value mValue;

    public ConferenceRunType()
    {
    }

	public ConferenceRunType(Value value) {
		mValue = value;
	}

    /**
     * Unrecognised text gives null. A null string throws NullPointerException.
     */
    public void loadFromString(String s)
    {
        try {
            mValue = Value.valueOf(Value.class, s);
        } catch (IllegalArgumentException exception) {
            mValue = null;
        }
    }

    public String saveToString()
    {
        // Null round-trips through the text "null".
        return mValue == null ? "null" : mValue.toString();
    }
    
    @Override
	public boolean equals(Object value) {
		if (this == value)
			return true;
		// Comparing exact classes means an instance of a subclass is never equal to this one.
		if (value == null || getClass() != value.getClass())
			return false;

		ConferenceRunType anotherValue = (ConferenceRunType) value;
		if (mValue != anotherValue.mValue)
			return false;

		return true;
	}

    @Override
	public int hashCode() {
		// Consistent with equals: equal constants give the same hash, and every null-valued
		// wrapper hashes to 0.
		return mValue != null ? mValue.hashCode() : 0;
	}
}
