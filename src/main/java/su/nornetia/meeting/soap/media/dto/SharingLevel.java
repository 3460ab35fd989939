/*
 * Wraps a sharing level, either all participants or only moderators. It converts the level to and
 * from the constant's name and compares wrappers by constant.
 */
package su.nornetia.meeting.soap.media.dto;

import java.io.Serializable;

public class SharingLevel implements Serializable {

    public static enum Value {
        ALL_PARTICIPANTS, ONLY_MODERATORS;
    }

    public Value mValue;

    public SharingLevel() {
    }

    public SharingLevel(Value value) {
        mValue = value;
    }

    public void loadFromString(String string) {
        try {
            // Case matters here: ONLY_MODERATORS loads, but only_moderators gives null.
            mValue = Value.valueOf(Value.class, string);
        } catch (IllegalArgumentException e) {
            mValue = null;
        }
    }

    public String saveToString() {
        return mValue == null ? "null" : mValue.toString();
    }

    @Override
    public boolean equals(Object that) {
        // Two wrappers that both hold null are equal, which matches hashCode returning 0 for null.
        return this == that || (that != null && getClass() == that.getClass() &&
            mValue == ((SharingLevel) that).mValue);
    }

    @Override
    public int hashCode() {
        return (mValue != null) ? mValue.hashCode() : 0;
    }
}
