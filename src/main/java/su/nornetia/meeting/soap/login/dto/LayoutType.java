/*
 * Holds one layout type constant, or null, and converts it to and from its constant name for SOAP
 * text values. Two instances are equal when they hold the same constant.
 */
package su.nornetia.meeting.soap.login.dto;

import java.io.Serializable;

public class LayoutType implements Serializable {

    public enum Value {MOSAIC, SELECTOR, CONTINOUS_PRESENCE, FIXED}
    public Value mValue;

    public LayoutType() {

    }
    public LayoutType(Value value) {
        mValue = value;
    }

    public void loadFromString(String string) {
        try{mValue = LayoutType.Value.valueOf(LayoutType.Value.class, string);} catch (IllegalArgumentException ex) {mValue = null;}
    }
    /**
     * A null value is written as the text null, which loadFromString turns back into null because
     * no constant has that name.
     */
    public String saveToString() {
        return mValue == null ? "null" : mValue.toString();
    }

    @Override public boolean equals(Object object) {
        if (this == object)
            return true;

        if (object == null || getClass() != object.getClass())
            return false;

        LayoutType that = (LayoutType) object;

        return mValue == that.mValue;
    }

    @Override public int hashCode() {
        return mValue != null ? mValue.hashCode() : 0;
    }
}
