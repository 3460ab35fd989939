/*
 * Wraps one of three encryption modes, or null, and converts it to and from its constant name as
 * text; equality and hash depend only on that value.
 */
package su.nornetia.meeting.soap.newMobileApp.dto;

import java.io.Serializable;

public class EncryptionType implements Serializable {

    public Value mValue;

    public enum Value {DISABLED, SDES, DTLS}
    public EncryptionType() {

    }
    public EncryptionType(Value nValue) {
        this.mValue = nValue;
    }
    public void loadFromString(String str) {
        try {
            // An unknown name such as "AES" leaves mValue null instead of throwing.
            mValue = Enum.valueOf(Value.class, str);
        } catch (java.lang.IllegalArgumentException e) {
            mValue = null;
        }
    }

    public String saveToString() {
        // Null is written as the text "null", which loadFromString turns back into null because no
        // constant has that name.
        return mValue == null ? "null" : mValue.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        EncryptionType that = (EncryptionType) o;

        return mValue == that.mValue;

    }

    @Override
    public int hashCode() {
        return mValue != null ? mValue.hashCode() : 0;
    }

}
