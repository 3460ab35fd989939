/*
 * Wraps one of two storage failure reasons so it can travel as text: saveToString writes the
 * constant name and loadFromString parses it back. Equality and hash depend only on the held
 * constant, and null counts as a value of its own.
 */
package su.nornetia.meeting.soap.documents.dto;

import java.io.Serializable;

public class StorageExceptionFaultReason implements Serializable {

    public enum Value {
        CAN_NOT_DELETE_CONFERENCE_RECORD,
        DOCUMENT_IS_BEING_DEMONSTRATED
    }

    public Value mValue;


    public StorageExceptionFaultReason()
    {}

    public StorageExceptionFaultReason(Value value) {
        this.mValue = value;
    }

    public void loadFromString(String string) {
        try {
            this.mValue = Value.valueOf(Value.class, string);
        } catch (IllegalArgumentException e) {
            this.mValue = null;
        }
    }

    public String saveToString() {
        return this.mValue == null ? "null" : this.mValue.toString();
    }

    public boolean equals(Object o) {
        return this == o || !(o == null || this.getClass() != o.getClass())
                && this.mValue == ((StorageExceptionFaultReason)o).mValue;
    }

    public int hashCode() {
        return this.mValue != null? this.mValue.hashCode():0;
    }
}
