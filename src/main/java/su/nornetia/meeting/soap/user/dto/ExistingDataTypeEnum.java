/*
 * Wraps a choice between email and short link as a nullable constant, with text conversion by
 * constant name and equality based only on that constant.
 */
package su.nornetia.meeting.soap.user.dto;

import java.io.Serializable;

public class ExistingDataTypeEnum implements Serializable {

    public ExistingDataTypeEnum() {
    }

    public ExistingDataTypeEnum(Value value) {
        mValue = value;
    }

    public enum Value {

        EMAIL,
        SHORT_LINK
    }

    public Value mValue;

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if ((obj == null) || (getClass() != obj.getClass()))
            return false;

        return mValue == ((ExistingDataTypeEnum) obj).mValue;
    }

    @Override
    public int hashCode() {
        return (int) ((mValue != null) ? mValue.hashCode() : 0);
    }

    /**
     * Only an exact constant name is accepted: "SHORT_LINK" sets that value, while "short_link" or
     * "null" set it to null.
     */
    public void loadFromString(String value) {
        try {
            mValue = Value.valueOf(Value.class, value);
        } catch (IllegalArgumentException _ex) {
            mValue = null;
        }
    }

    public String saveToString() {
        return (mValue == null) ? "null" : mValue.toString();
    }
}
