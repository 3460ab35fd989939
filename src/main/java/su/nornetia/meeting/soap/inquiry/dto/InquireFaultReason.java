/*
 * Holds one of two fault constants, or null, turned into and parsed from the constant's exact
 * name. equals and hashCode compare only that constant, with null hashing to 0.
 */
package su.nornetia.meeting.soap.inquiry.dto;

import java.io.Serializable;

public class InquireFaultReason implements Serializable
{
	public static enum Value
	{
		NOT_FOUND,
		ILLEGAL_STATE
	}
	
	public Value mValue;	
	
	public InquireFaultReason()
	{
		
	}
	
	public InquireFaultReason(final Value anValue)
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
		
		final InquireFaultReason loOtherInquireFaultReason = (InquireFaultReason)anOtherObject;
		
		if (this.mValue != loOtherInquireFaultReason.mValue) 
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
			// An unknown name such as "ALREADY_SUBMITTED", valid only in InquireAnswerFaultReason,
			// is caught here and leaves mValue null.
			mValue = Value.valueOf(Value.class, asString);
		}
		catch(final IllegalArgumentException loException)
		{
			mValue = null;
		}	
	}	
	public String saveToString()
	{
		// The literal "null" stands in for an unset value.
		return mValue ==  null
				? "null"
				: mValue.toString();
	}	
}
