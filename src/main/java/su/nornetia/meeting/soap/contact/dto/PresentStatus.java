/*
 * Holds a contact's presence as ONLINE, OFFLINE or null, and converts it to and from text;
 * equality and hash code follow the held constant.
 */
package su.nornetia.meeting.soap.contact.dto;

import java.io.Serializable;

/**
 * Wraps the presence of a contact for SOAP text transport.
 */
public class PresentStatus implements Serializable {
    public enum Value {
        ONLINE,
        OFFLINE
    }

    public Value mValue;

    public PresentStatus() {
    }

    public PresentStatus(Value value) {
        mValue = value;
    }

    /**
     * Unknown names become a null value.
     */
    public void loadFromString(String s) {
        try {
            // Matching is exact and case-sensitive: "ONLINE" loads, while "online" and the "null"
            // text that saveToString writes both give null.
            mValue = Value.valueOf(Value.class, s);
        } catch (IllegalArgumentException exception) {
            mValue = null;
        }
    }

    public String saveToString() {
        return mValue == null ? "null" : mValue.toString();
    }

    @Override
    public boolean equals(Object value) {
        if (this == value)
            return true;
        if (value == null || getClass() != value.getClass())
            return false;

        return mValue == ((PresentStatus) value).mValue;
    }

    @Override
    public int hashCode() {
        return mValue != null ? mValue.hashCode() : 0;
    }
}
