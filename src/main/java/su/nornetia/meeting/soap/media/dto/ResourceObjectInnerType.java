/*
 * Wraps one constant naming the inner kind of a resource and converts it to and from its wire
 * text. Its equals and hashCode compare two wrappers by their constant.
 */
package su.nornetia.meeting.soap.media.dto;

import java.io.Serializable;

public class ResourceObjectInnerType implements Serializable {

    public static enum Value {
        DOCUMENT, USER_LOGO, EVENT_LOGO, CONVERTED_PAGE, WHITEBOARD_IMAGE,
            WHITEBOARD_BACKGROUND_IMAGE, DOMAIN_LOGO, UNCOMMITTED_RESOURCE, CHAT_LOGO;
    }

    public Value mValue;

    public ResourceObjectInnerType() {
    }

    public ResourceObjectInnerType(Value value) {
        mValue = value;
    }

    /**
     * Text that names no constant, including the literal null written by saveToString, loads as a
     * null value. Matching is case-sensitive, so document gives null.
     */
    public void loadFromString(String string) {
        try {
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
        return this == that || (that != null && getClass() == that.getClass() &&
            mValue == ((ResourceObjectInnerType) that).mValue);
    }

    @Override
    public int hashCode() {
        return (mValue != null) ? mValue.hashCode() : 0;
    }
}
