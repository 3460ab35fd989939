/*
 * Wraps the quiz state enum so it can be sent as its constant name and read back from text;
 * equality and hashing follow the wrapped value.
 */
package su.nornetia.meeting.soap.inquiry.dto;

import java.io.Serializable;

public class QuizStateType implements Serializable {

    public enum Value {
        IN_PROGRESS,
        FINISHED,
        NOT_STARTED,
        DELETED
    }
    public  Value mValue;

    public QuizStateType () {

    }

    public QuizStateType (Value value) {
        mValue = value;
    }

    public void loadFromString(String value) {
        try {
            // Enum.valueOf is case-sensitive, so "FINISHED" matches while "finished" or "null"
            // leave a null value.
            mValue = Value.valueOf(Value.class, value);
        } catch (IllegalArgumentException ex) {
            mValue = null;
        }
    }

    public String saveToString() {
        // This lets a null value round-trip: "null" is written, and loadFromString("null") yields
        // null again.
        if (mValue == null)
            return "null";
        else
            return mValue.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        QuizStateType quizStateType = (QuizStateType) o;

        return mValue == quizStateType.mValue;
    }

    @Override
    public int hashCode() {
        return mValue != null ? mValue.hashCode() : 0;
    }
}
