/*
 * Wraps one room-state constant so it can cross SOAP as text. loadFromString parses a name, and
 * saveToString writes it back. Equality and hashing compare only the held constant.
 */
package su.nornetia.meeting.soap.media.dto;

import java.io.Serializable;

public class MediaRoomState implements Serializable {
    public enum Value {
        DEFAULT,
        WHITEBOARD_DEMONSTRATION,
        DOCUMENT_DEMONSTRATION,
        SCREENSHARE_DEMONSTRATION,
        VIDEOFILE_DEMONSTRATION
    }
    public Value mValue;
    
    public MediaRoomState() {
    }

    public MediaRoomState(Value value) {
        this.mValue = value;
    }
    
    public void loadFromString(String value) {
        try {
            // The name must match a constant exactly, case included; any other text leaves mValue
            // null.
            this.mValue = Value.valueOf(Value.class, value);
        } catch(IllegalArgumentException iae) {
            this.mValue = null;
        }
    }
    
    public String saveToString() {
        // A missing value becomes the text null, which parses back to a missing value because no
        // constant has that name.
        return this.mValue == null ? "null" : this.mValue.toString();
    }

    @Override
    public boolean equals(Object other ) {
        if (this == other)
            return true;
        if (other == null || this.getClass() != other.getClass())
            return false;
        return (this.mValue == ((MediaRoomState)other).mValue);
    }
    
    @Override
    public int hashCode() {
       return (mValue != null ? mValue.hashCode() : 0);
    }
}
