/*
 * Holds one media-state constant and converts it to and from its name for SOAP text; two holders
 * are equal when they carry the same constant or both carry none.
 */
package su.nornetia.meeting.soap.media.dto;

import java.io.Serializable;

public class MediaState implements Serializable {
    public enum Value {
        NONE,
        AUDIO,
        VIDEO,
        AUDIO_VIDEO
    }
    public Value mValue;
    
    public MediaState() {
    }

    public MediaState(Value value) {
        this.mValue = value;
    }
    
    public void loadFromString(String value) {
        try {
            // Lookup is exact and case-sensitive, so the text video matches nothing and leaves
            // mValue null.
            this.mValue = Value.valueOf(Value.class, value);
        } catch(IllegalArgumentException iae) {
            this.mValue = null;
        }
    }
    
    public String saveToString() {
        // Null is written as null and reads back as null.
        return this.mValue == null ? "null" : this.mValue.toString();
    }

    @Override
    public boolean equals(Object other ) {
        if (this == other)
            return true;
        if (other == null || this.getClass() != other.getClass())
            return false;
        return (this.mValue == ((MediaState)other).mValue);
    }
    
    @Override
    public int hashCode() {
       return (mValue != null ? mValue.hashCode() : 0);
    }
}
