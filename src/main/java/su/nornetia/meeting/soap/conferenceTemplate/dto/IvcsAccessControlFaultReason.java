/*
 * Lists why an access-control fault was raised, as a nullable enum constant that SOAP carries by
 * name and that compares by constant.
 */
package su.nornetia.meeting.soap.conferenceTemplate.dto;

import java.io.Serializable;

public class IvcsAccessControlFaultReason implements Serializable
{
    public enum Value {
        INSUFFICIENT_RIGHTS,
        NOT_IN_CONFERENCE_SESSION,
        NOT_IN_PRESENTATION,
        ILLEGAL_STATE,
        ILLEGAL_ARGUMENT,
        FEATURE_NOT_SUPPORTED,
        BILLING_RESTRICTION,
        LICENSE_RESTRICTION,
        NUMBER_OF_ATTEMPTS_EXCEEDED,
        FS_LIMIT_RESTRICTION,
        MEDIA_SERVER_OVERLOADED,
        AD_HOC_EVENT_CREATE_ERROR,
        SECURITY_LEVEL_VIOLATION
    };
    public Value mValue;

    public IvcsAccessControlFaultReason()
    {
    }

	public IvcsAccessControlFaultReason(Value value) {
		mValue = value;
	}

    public void loadFromString(String s)
    {
        try {
            // Reason names the client does not know, or that differ in case, give null instead of
            // an exception; a null string throws NullPointerException.
            mValue = Value.valueOf(Value.class, s);
        } catch (IllegalArgumentException exception) {
            mValue = null;
        }
    }

    public String saveToString()
    {
        // An unset reason becomes "null", which is not a constant name and so loads back as null.
        return mValue == null ? "null" : mValue.toString();
    }
    
    @Override
	public boolean equals(Object value) {
		if (this == value)
			return true;
		if (value == null || getClass() != value.getClass())
			return false;

		IvcsAccessControlFaultReason anotherValue = (IvcsAccessControlFaultReason) value;
		if (mValue != anotherValue.mValue)
			return false;

		return true;
	}

    @Override
	public int hashCode() {
		return mValue != null ? mValue.hashCode() : 0;
	}
}
