/*
 * Wraps an answer type for SOAP text transport: loadFromString and saveToString convert between
 * the constant name and mValue, and equality depends on mValue alone.
 */
package su.nornetia.meeting.soap.conference.dto;

import java.io.Serializable;

public class AnswerTypeEnum implements Serializable {

    public enum Value {
        STRING,
        STRING_MULTI,
        LIST,
        LIST_MULTISELECT,
        LIST_FREE,
        LIST_MULTISELECT_FREE
    }

    public Value mValue;

    public AnswerTypeEnum()
    {}

    public AnswerTypeEnum(Value value) {
        this.mValue = value;
    }

    /**
     * An unknown name leaves mValue null; saveToString writes that as "null", which reads back as
     * null again.
     */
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
        return this == o || !(o == null || this.getClass() != o.getClass()) && this.mValue == ((AnswerTypeEnum) o).mValue;
    }

    public int hashCode() {
        return this.mValue != null ? this.mValue.hashCode() : 0;
    }
}
