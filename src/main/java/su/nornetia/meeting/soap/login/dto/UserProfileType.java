/*
 * Holds one optional user-profile role as a serializable wrapper around the nested enum and
 * converts it to and from its exact constant name. Unrecognised text loads as null. saveToString
 * writes "null" for an unset role, which loads back as null. Equality and hashing depend only on
 * the held constant.
 */
package su.nornetia.meeting.soap.login.dto;

import java.io.Serializable;

@SuppressWarnings("UnusedDeclaration")
public class UserProfileType
    implements Serializable
{
    public enum Value
    {
        ADMIN,
        SUPER_ADMIN,
        USER,
        OPERATOR,
        ADMIN_IVCS,
        DOMAIN_ADMIN
    }

    public Value mValue;

    public UserProfileType()
    {
    }

    public UserProfileType(Value value)
    {
        mValue = value;
    }

    public void loadFromString(String value)
    {
        try
        {
            mValue = Enum.valueOf(Value.class, value);
        }
        catch(IllegalArgumentException ex)
        {
            mValue = null;
        }
    }

    public String saveToString()
    {
        return mValue == null ? "null" : mValue.toString();
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        UserProfileType that = (UserProfileType) o;
        return mValue == that.mValue;
    }

    @Override
    public int hashCode()
    {
        return mValue != null ? mValue.hashCode() : 0;
    }
}
