/*
 * Holds one layout enum value and converts it to and from its constant name, with null standing
 * for an unknown or missing value. Unlike the SoapObject DTOs, it is handled as a plain string and
 * implements Serializable.
 */
package su.nornetia.meeting.soap.login.dto;

import java.io.Serializable;

/**
 * DTO-object, which represents screen layout on mobile client
 */
public class ClientLayoutMode implements Serializable {
    public enum Value {DEFAULT, ONE_BIG_VIDEO, ONE_BIG_VIDEO_WITH_SOME_SMALL}

    public ClientLayoutMode.Value mValue;

    public ClientLayoutMode() {
    }

    public ClientLayoutMode(Value aValue) {
        this.mValue = aValue;
    }

    public void loadFromString(String soapString) {
        try {
            // A string that names no constant, such as a different letter case, sets mValue to
            // null. A null string is not caught, because Enum.valueOf throws NullPointerException
            // for it.
            this.mValue = Value.valueOf(Value.class, soapString);
        } catch (IllegalArgumentException ex) {
            this.mValue = null;
        }
    }

    public String saveToString() {
        // A null value is written as the literal "null". loadFromString reads that back as null
        // because it matches no constant, so a round trip keeps null.
        return mValue == null ? "null" : mValue.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ClientLayoutMode that = (ClientLayoutMode) o;

        // Enum constants are singletons, so comparing references is enough, and two null values
        // count as equal.
        if (mValue != that.mValue) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // A null value hashes to 0, which matches equals treating two nulls as equal.
        return mValue != null ? mValue.hashCode() : 0;
    }
}
