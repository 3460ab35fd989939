/*
 * Wraps one of three fault constants, or null, and converts it to and from the exact constant name
 * for SOAP string properties. Equality and hash depend only on that constant.
 */
package su.nornetia.meeting.soap.inquiry.dto;

import java.io.Serializable;

public class InquireAnswerFaultReason implements Serializable
{
	public static enum Value
	{
		NOT_FOUND,
		ILLEGAL_STATE,
		ALREADY_SUBMITTED

	}
	
	public Value mValue;	
	
	public InquireAnswerFaultReason()
	{
		
	}
	
	public InquireAnswerFaultReason(final Value anValue)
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
		
		final InquireAnswerFaultReason loOtherInquireAnswerFaultReason = (InquireAnswerFaultReason)anOtherObject;
		
		if (this.mValue != loOtherInquireAnswerFaultReason.mValue) 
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
			// Matching is exact and case-sensitive, so "NOT_FOUND" succeeds while "not_found" is
			// caught and leaves null. A null argument throws NullPointerException, which is not
			// caught.
			mValue = Value.valueOf(Value.class, asString);
		}
		catch(final IllegalArgumentException loException)
		{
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
