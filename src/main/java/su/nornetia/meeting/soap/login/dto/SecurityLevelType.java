/*
 * Wraps one security level constant for text transport: loadFromString parses a constant name,
 * saveToString writes it back, and equals and hashCode depend only on the wrapped value.
 */
package su.nornetia.meeting.soap.login.dto;

import java.io.Serializable;

/**
 * Категория безопасности участника
 */
public class SecurityLevelType implements Serializable {

    public enum Value {

        /**
         * Неклассифицированный
         */
        UNCLASSIFIED,

        /**
         * Конфиденциальный
         */
        CONFIDENTIAL,

        /**
         * Секретный
         */
        SECRET,

        /**
         * Совершенно секретный
         */
        TOP_SECRET
    }

    /**
     * Null means no level or an unrecognised one, and it is saved as the text null.
     */
    public Value mValue;

    public SecurityLevelType() {
        super();
    }

    public SecurityLevelType(Value value) {
        mValue = value;
    }

    public void loadFromString(String value) {
        try {
            // Matching is exact, so TOP_SECRET parses but Top_Secret or TOP SECRET gives null; a
            // null argument throws NullPointerException instead.
            mValue = Value.valueOf(Value.class, value);
        }
        catch (IllegalArgumentException ex) {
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

        SecurityLevelType that = (SecurityLevelType) o;

        return mValue == that.mValue;
    }

    @Override
    public int hashCode() {
        return (mValue != null ? mValue.hashCode() : 0);
    }
}
