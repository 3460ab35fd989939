/*
 * Holds one access-control fault constant, or null, converted to and from the constant's exact
 * name; equality and hash are decided by that constant alone. Unlike the other fault reason types
 * here, a name that matches no constant is also passed to CrashlyticsService before the value is
 * cleared.
 */
package su.nornetia.meeting.soap.inquiry.dto;

import java.io.Serializable;

import su.nornetia.meeting.util.crashlytics.CrashlyticsService;

public class IvcsAccessControlFaultReason implements Serializable
{
	public static enum Value
	{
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

	}	
	
	public Value mValue;	
	
	public IvcsAccessControlFaultReason()
	{
		
	}
	
	public IvcsAccessControlFaultReason(final Value anValue)
	{
		super();
		this.mValue = anValue;
	}
	
	
	@Override
	public boolean equals(Object anOtherObject) 
	{
		if (this == anOtherObject) 
		{
			return true;
		}

		if (anOtherObject == null || getClass() != anOtherObject.getClass()) 
		{
			return false;
		}	
		
		final IvcsAccessControlFaultReason loOtherIvcsAccessControlFaultReason = (IvcsAccessControlFaultReason)anOtherObject;
		
		// Enum constants are singletons, so reference comparison is enough, and two unset values
		// count as equal.
		if (this.mValue != loOtherIvcsAccessControlFaultReason.mValue) 
		{
			return false;
		}	
		
		return true;
	}

	@Override
	public int hashCode() 
	{
		return mValue ==  null
		            ? 0
					: mValue.hashCode();
	}	
	public void loadFromString(final String asString) 
	{
		try 
		{
			mValue = Value.valueOf(Value.class, asString);
		}
		catch(final IllegalArgumentException loException)
		{
			// For example, "UNKNOWN" reports the exception and then leaves mValue null.
			CrashlyticsService.logException(loException);
			mValue = null;
		}	
	}	
	public String saveToString()
	{
		return mValue ==  null
				? "null"
				: mValue.toString();
	}	
}
