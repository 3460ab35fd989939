/*
 * Text wrapper for a privacy level. An unset value is written as the word null, and any name that
 * is not an exact constant reads back as null.
 */
package su.nornetia.meeting.soap.contact.dto;

import java.io.Serializable;

public class Privacy implements Serializable
{
    public enum Value {
        PUBLIC, AUTHORIZED, NOBODY
    }

    public Value mValue;

    public Privacy()
    {
    }
    public Privacy(Value value)
    {
        mValue = value;
    }

    public void loadFromString(String value)
    {
        try{
        mValue = Value.valueOf(Value.class, value);
        }catch(IllegalArgumentException i){mValue = null;}

    }

    public String saveToString()
    {
        return mValue == null ? "null" : mValue.toString();
    }

    @Override
    public boolean equals(Object o) {
        // Two instances are equal when both are exactly Privacy and hold the same constant,
        // including when both are null.
        return this == o || o != null && this.getClass() == o.getClass() && this.mValue == (((Privacy)o).mValue);
    }

    @Override
    public int hashCode() {
        return this.mValue != null?this.mValue.hashCode():0;
    }
}
