package su.nornetia.meeting.soap.documents.dto;

import java.io.Serializable;

/**
 * Simple type "ResourceObjectType".
 */
public class ResourceObjectType implements Serializable {

    /**
     * Values of simple type "ResourceObjectType".
     */
    public enum Value {
        DOCUMENT,
        CONFERENCE,
        AVATAR,
        EVENT_LOGO,
        DOMAIN,
        CHAT;
    }

    public Value mValue;

    /**
     * Standard constructor.
     */
    public ResourceObjectType() {
    }

    /**
     *
     * @param value  May be {@code null}.
     */
    public ResourceObjectType(Value value) {
        mValue = value;
    }

    /**
     * Loads enum value from string name.
     */
    public void loadFromString(String value) {
        // The name must match a constant exactly, case included; anything else sets mValue to
        // null. A null name throws NullPointerException, which is not caught.
        try {
            mValue = Value.valueOf(Value.class, value);
        } catch (IllegalArgumentException iae) {
            mValue = null;
        }
    }

    /**
     * Returns string name of enum value.
     */
    public String saveToString() {
        // With no value the text "null" is written, and it loads back as a null value.
        return mValue == null ? "null" : mValue.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ResourceObjectType that = (ResourceObjectType) o;
        // Equality is by constant identity; two wrappers with no value compare equal.
        return mValue == that.mValue;
    }

    @Override
    public int hashCode() {
        // Gives 0 for an empty wrapper, matching equals.
        return mValue != null ? mValue.hashCode() : 0;
    }
}
