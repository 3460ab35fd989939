/*
 * Holds an optional choice among three encryption modes and converts it to and from text, mapping
 * unknown text and an empty choice to null.
 */
package su.nornetia.meeting.soap.conference.dto;

import java.io.Serializable;

public class EncryptionType implements Serializable {
    public static enum Value {DISABLED, SDES, DTLS};

    public Value mValue;

    public EncryptionType () {
        mValue = null;
    }
    public EncryptionType (EncryptionType.Value object) {
        mValue = object;
    }
    /**
     * Matching is exact and case-sensitive: "SDES" gives SDES, while "sdes" or any other unknown
     * name leaves the value null instead of throwing.
     */
    public void loadFromString(String data) {
        try {
            mValue = EncryptionType.Value.valueOf(EncryptionType.Value.class, data);
        } catch (IllegalArgumentException e) {
            mValue = null;
        }
    }
    /**
     * A null value is written as the text "null", which loadFromString maps back to null because
     * no constant has that name.
     */
    public String saveToString() {
        return mValue == null ? "null" : mValue.toString();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;

        if (obj == null) return false;

        // Exact class match, so an instance of a subclass never equals an instance of this class.
        if (getClass() != obj.getClass()) return false;

        EncryptionType another = (EncryptionType) obj;
        return mValue == another.mValue;
    }

    @Override
    public int hashCode() {
        return mValue != null ? mValue.hashCode() : 0;
    }
}
