/*
 * Holds one video preset as an enum constant and converts it to and from the constant's name.
 * Equality and hash code follow that constant alone.
 */
package su.nornetia.meeting.soap.conference.dto;

import java.io.Serializable;

public class VideoPreset implements Serializable {
   
    public VideoPreset(Value value) {
        this.mValue = value;
    }
    public VideoPreset() {
    }

    public enum Value {
        AUTO,
        LIVE,
        HI_GRAPHICS,
        GRAPHICS,
    };
    public Value mValue;
    /**
     * For example, "LIVE" gives Value.LIVE while "live" gives null, since the name match is exact.
     */
    public void loadFromString(final String value) {
        try{
            mValue = Value.valueOf(Value.class, value);
        } catch(final IllegalArgumentException exception) {
            mValue = null;
        }
    }
    public String saveToString() {
        return (mValue == null) ? "null" : mValue.toString();
    }
    @Override
    public boolean equals(final Object thatObject) {
        if (this == thatObject) return true;
        if (thatObject == null || getClass() != thatObject.getClass()) return false;

        final VideoPreset that = (VideoPreset) thatObject;

        // Two wrappers that both hold null count as equal, because null compared with null by
        // reference is true.
        if (mValue != that.mValue) return false;

        return true;
    }
    @Override
    public int hashCode() {
        return mValue != null ? mValue.hashCode() : 0;
    }
}
