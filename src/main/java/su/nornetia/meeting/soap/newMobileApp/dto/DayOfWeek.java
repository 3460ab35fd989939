/*
 * Wraps a weekday enum so it can travel as plain text in SOAP messages, converting names to values
 * and back and comparing instances by the wrapped value.
 */
package su.nornetia.meeting.soap.newMobileApp.dto;

import java.io.Serializable;

public class DayOfWeek implements Serializable {

    public enum Value {
        SUNDAY,
        MONDAY,
        TUESDAY,
        WEDNESDAY,
        THURSDAY,
        FRIDAY,
        SATURDAY,
    }

    public Value mValue;

    public DayOfWeek() {
    }

    public DayOfWeek(Value mValue) {
        this.mValue = mValue;
    }

    public void loadFromString(String value) {
        try {
            // Matching is exact and case-sensitive: MONDAY loads, while monday or the text null
            // leaves mValue null.
            mValue = Value.valueOf(Value.class, value);
        } catch (IllegalArgumentException e) {
            mValue = null;
        }
    }

    public String saveToString() {
        // A missing value is written as the text null, which loadFromString turns back into null.
        return (mValue == null) ? "null" : mValue.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DayOfWeek that = (DayOfWeek) o;

        return mValue == that.mValue;
    }

    @Override
    public int hashCode() {
        return mValue != null ? mValue.hashCode() : 0;
    }
}
