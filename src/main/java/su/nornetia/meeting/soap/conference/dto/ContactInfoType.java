/*
 * Wraps a contact kind, phone or email, as an enum constant. loadFromString reads it from its
 * exact name and saveToString writes it back, producing the text null when nothing is set. equals
 * and hashCode look only at mValue.
 */
package su.nornetia.meeting.soap.conference.dto;

import java.io.Serializable;

public class ContactInfoType implements Serializable {

    public enum Value {
        PHONE,
        EMAIL,
    }

    public Value mValue;

    public ContactInfoType() {
    }

    public ContactInfoType(Value mValue) {
        this.mValue = mValue;
    }

    public void loadFromString(String value) {
        try {
            // For example, "EMAIL" gives EMAIL, while "email" throws inside valueOf and the catch
            // turns it into a null mValue.
            mValue = Value.valueOf(Value.class, value);
        } catch (IllegalArgumentException e) {
            mValue = null;
        }
    }

    public String saveToString() {
        return (mValue == null) ? "null" : mValue.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ContactInfoType that = (ContactInfoType) o;

        return mValue == that.mValue;
    }

    @Override
    public int hashCode() {
        return mValue != null ? mValue.hashCode() : 0;
    }
}
