/*
 * Wraps the sharing level enum as SOAP text and compares instances by the wrapped value.
 */
package su.nornetia.meeting.soap.newMobileApp.dto;

import java.io.Serializable;

public class SharingLevel implements Serializable {
    public enum Value {
        ALL_PARTICIPANTS,
        ONLY_MODERATORS
    }

    public Value mValue;

    public SharingLevel() {}

    public SharingLevel(Value value) {
        mValue = value;
    }

    public void loadFromString(final String value) {
        try {
            // An exact, case-sensitive constant name is required; anything else, including the
            // text null, leaves mValue null.
            mValue = (Value)Value.valueOf(Value.class, value);
        } catch(IllegalArgumentException e) {
            mValue = null;
        }
    }

    public String saveToString() {
        return mValue == null ? "null" : mValue.toString();
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SharingLevel that = (SharingLevel) o;
        return mValue == that.mValue;
    }

    @Override
    public int hashCode() {
        // Null maps to 0, which agrees with equals treating two null wrappers as equal.
        return mValue != null ? mValue.hashCode() : 0;
    }
}
