/*
 * Wraps a nullable Value enum naming what kind of object a resource is, and converts it to and
 * from its textual name for SOAP properties. Equality and the hash code depend only on the wrapped
 * value, so two wrappers that are both unset are equal.
 */
package su.nornetia.meeting.soap.documents.dto;

import java.io.Serializable;

/**
 * Simple type "ResourceObjectInnerType".
 */
public class ResourceObjectInnerType implements Serializable {

    /**
     * Values of simple type "ResourceObjectInnerType".
     */
    public enum Value {
        DOCUMENT,
        USER_LOGO,
        EVENT_LOGO,
        CONVERTED_PAGE,
        WHITEBOARD_IMAGE,
        WHITEBOARD_BACKGROUND_IMAGE,
        DOMAIN_LOGO,
        UNCOMMITTED_RESOURCE,
        CHAT_LOGO;
    }

    public Value mValue;

    /**
     * Standard constructor.
     */
    public ResourceObjectInnerType() {
    }

    /**
     *
     * @param value  May be {@code null}.
     */
    public ResourceObjectInnerType(Value value) {
        mValue = value;
    }

    /**
     * Loads enum value from string name.
     */
    public void loadFromString(String value) {
        try {
            // Matching is exact and case sensitive: "DOCUMENT" loads, while "document" or "null"
            // leaves the value null.
            mValue = Value.valueOf(Value.class, value);
        } catch (IllegalArgumentException iae) {
            mValue = null;
        }
    }

    /**
     * Returns string name of enum value.
     */
    public String saveToString() {
        // An unset value is written as the four letters "null", which loadFromString turns back
        // into an unset value.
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
        ResourceObjectInnerType that = (ResourceObjectInnerType) o;
        return mValue == that.mValue;
    }

    @Override
    public int hashCode() {
        return mValue != null ? mValue.hashCode() : 0;
    }
}
