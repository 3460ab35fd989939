/*
 * Wraps one constant naming the kind of object a resource belongs to. It converts that constant to
 * and from its wire text and compares wrappers by constant.
 */
package su.nornetia.meeting.soap.media.dto;

import java.io.Serializable;

public class ResourceObjectType implements Serializable {

    public static enum Value {
        DOCUMENT, CONFERENCE, AVATAR, EVENT_LOGO, DOMAIN, CHAT;
    }

    public Value mValue;

    public ResourceObjectType() {
    }

    public ResourceObjectType(Value value) {
        mValue = value;
    }

    public void loadFromString(String string) {
        try {
            mValue = Value.valueOf(Value.class, string);
        } catch (IllegalArgumentException e) {
            mValue = null;
        }
    }

    /**
     * A null value is written as the text null, which loadFromString turns back into a null value.
     */
    public String saveToString() {
        return mValue == null ? "null" : mValue.toString();
    }

    @Override
    public boolean equals(Object that) {
        return this == that || (that != null && getClass() == that.getClass() &&
            mValue == ((ResourceObjectType) that).mValue);
    }

    @Override
    public int hashCode() {
        return (mValue != null) ? mValue.hashCode() : 0;
    }
}
