/*
 * Wraps one whiteboard element type constant and converts it to and from the constant's name;
 * equality and hash depend only on that constant.
 */
package su.nornetia.meeting.soap.whiteboard.dto;

import java.io.Serializable;

public class ElementType implements Serializable {
    public enum Value {
        ELLIPSE, RECTANGLE, PEN, GROUP, TEXT, MARKER, CALLOUT, RECTMARKER, LINE, IMAGE
    }

    public Value mValue;

    public ElementType() {
    }

    public ElementType(Value value) {
        this.mValue = value;
    }

    public void loadFromString(String str) {
        try {
            // Exact, case-sensitive match: "PEN" gives PEN, "pen" gives null, and a null string
            // throws NullPointerException.
            mValue = Value.valueOf(Value.class, str);
        } catch (IllegalArgumentException e) {
            mValue = null;
        }
    }

    public String saveToString() {
        // A null value becomes the text "null", which loads back as null.
        return mValue == null ? "null" : mValue.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ElementType that = (ElementType) o;
        return mValue == that.mValue;
    }

    @Override
    public int hashCode() {
        return mValue != null ? mValue.hashCode() : 0;
    }
}
