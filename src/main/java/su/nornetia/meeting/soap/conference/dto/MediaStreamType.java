/*
 * Tells a SPEAKER stream from a SCREENSHARE stream and converts the value to and from its constant
 * name for SOAP text transport.
 */
package su.nornetia.meeting.soap.conference.dto;

import java.io.Serializable;

public class MediaStreamType implements Serializable {
    public enum Value {
        SPEAKER,
        SCREENSHARE
    }
    public Value mValue;
    
    public MediaStreamType() {
    }

    public MediaStreamType(Value value) {
        this.mValue = value;
    }
    
    /**
     * An unknown name, including the "null" written by saveToString, sets mValue to null.
     */
    public void loadFromString(String value) {
        try {
            this.mValue = Value.valueOf(Value.class, value);
        } catch(IllegalArgumentException iae) {
            this.mValue = null;
        }
    }
    
    public String saveToString() {
        return this.mValue == null ? "null" : this.mValue.toString();
    }

    /**
     * Equality and hashCode both depend only on mValue, with null values equal to each other and
     * hashing to 0.
     */
    @Override
    public boolean equals(Object other ) {
        if (this == other)
            return true;
        if (other == null || this.getClass() != other.getClass())
            return false;
        return (this.mValue == ((MediaStreamType)other).mValue);
    }
    
    @Override
    public int hashCode() {
       return (mValue != null ? mValue.hashCode() : 0);
    }
}
