/*
 * Follows the same pattern as VideoCodec for the video preset: an enum in mValue, read from and
 * written as its constant name. Unknown names load as null, and null saves as "null".
 */
package su.nornetia.meeting.soap.newMobileApp.dto;

import java.io.Serializable;

public class VideoPreset implements Serializable {
    public VideoPreset() { }

    public VideoPreset(Value v) {
        this.mValue = v;
    }

    public Value mValue = null;

    public enum Value {
        AUTO,

        LIVE,

        HI_GRAPHICS,

        GRAPHICS
    }

    public void loadFromString(String value) {
        try {
            // An unmatched name such as "live" throws IllegalArgumentException, which is caught
            // here and clears mValue instead of failing the caller.
            this.mValue = Value.valueOf(Value.class, value);
        } catch (IllegalArgumentException e) {
            this.mValue = null;
        }
    }

    public String saveToString() {
        return mValue == null ? "null" : mValue.toString();
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (object == null || getClass() != object.getClass()) return false;

        return mValue == ((VideoPreset)object).mValue;
    }

    @Override
    public int hashCode() {
        return mValue != null ? mValue.hashCode() : 0;
    }
}
