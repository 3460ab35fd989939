/*
 * Holds one of four security levels as an enum and converts it to and from the text used in SOAP
 * messages. loadFromString accepts only an exact, case-sensitive constant name, and leaves mValue
 * null for any other name.
 */
package su.nornetia.meeting.soap.contact.dto;

import java.io.Serializable;

/**
* Simple Type SecurityLevelType
*/
public class SecurityLevelType implements Serializable {

    /* Значения */
    public Value mValue;

    /* Конструкторы */
    public SecurityLevelType() {
    }

    public SecurityLevelType(Value value) {
        mValue = value;
    }

    /* Методы */
    public void loadFromString(String value) {
        try  {
            // An unknown name, such as "secret" in lower case, throws IllegalArgumentException,
            // which clears the value.
            mValue = Value.valueOf(Value.class, value);
        } catch (IllegalArgumentException e) {
            mValue = null;
        }
    }

    public String saveToString() {
        if (mValue == null) {
        	// An unset value is written as the text "null", not omitted.
        	return "null";
		}
        return mValue.toString();
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null || getClass() != other.getClass()) return false;
        SecurityLevelType SecurityLevelType = (SecurityLevelType) other;
        // Two instances are equal when they hold the same constant or both hold none. hashCode
        // agrees with this by using 0 for the unset case.
        return mValue == SecurityLevelType.mValue;
    }

    @Override
    public int hashCode() {
        return mValue != null ? mValue.hashCode() : 0;
    }

    /* Перечисление значений */
    public enum Value {
                                              UNCLASSIFIED,
                                              CONFIDENTIAL,
                                              SECRET,
                                              TOP_SECRET,
    }

}
