/*
 * Wraps one MediaPresetLevel.Value so it can travel as text: loadFromString parses a constant name
 * and saveToString writes it back, with equality and hashing based only on the wrapped value.
 */
package su.nornetia.meeting.soap.login.dto;

import java.io.Serializable;

@SuppressWarnings("all")
public class MediaPresetLevel implements Serializable {

    public Value mValue;

    public static enum Value {
        LOWEST, LOW, NORMAL, FINE, FINEST
    }

    public MediaPresetLevel(Value value) {
        this.mValue = value;
    }

    public MediaPresetLevel() {
    }

    /**
     * Matching is case-sensitive, so fine gives a null value while FINE parses; a null argument
     * makes Enum.valueOf throw NullPointerException, which is not caught here.
     */
    public void loadFromString(String value) {
        try {
            mValue = Enum.valueOf(Value.class, value);
        } catch (IllegalArgumentException e) {
            mValue = null;
        }
    }

    public String saveToString() {
        // A null value becomes the text null, which loadFromString turns back into null because no
        // constant has that name.
        return mValue == null ? "null" : mValue.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MediaPresetLevel that = (MediaPresetLevel) o;
        return mValue == that.mValue;
    }

    @Override
    public int hashCode() {
        return mValue != null ? mValue.hashCode() : 0;
    }
}
