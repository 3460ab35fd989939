/*
 * Wraps the kind of conference, either EQUITABLE_CONVERSATION or WEBINAR, as an enum value that
 * converts to and from text.
 */
package su.nornetia.meeting.soap.newMobileApp.dto;

import java.io.Serializable;

public class ConferenceType implements Serializable {

    public enum Value {
        EQUITABLE_CONVERSATION,
        WEBINAR,
    }

    public Value mValue;

    public ConferenceType() {
    }

    public ConferenceType(Value mValue) {
        this.mValue = mValue;
    }

    /**
     * Names are matched exactly, so "webinar" in lower case is not recognised and gives null. The
     * "null" text written for an unset value also gives null.
     */
    public void loadFromString(String value) {
        try {
            mValue = Value.valueOf(Value.class, value);
        } catch (IllegalArgumentException e) {
            mValue = null;
        }
    }

    public String saveToString() {
        return (mValue == null) ? "null" : mValue.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ConferenceType that = (ConferenceType) o;

        // Enum constants are compared by reference, and two unset wrappers count as equal.
        return mValue == that.mValue;
    }

    @Override
    public int hashCode() {
        return mValue != null ? mValue.hashCode() : 0;
    }
}
