/*
 * Identifier type that adds nothing to EntityId: it has only a no-arg constructor, so callers set
 * mId directly, and both methods just delegate.
 */
package su.nornetia.meeting.soap.inquiry.dto;

import org.ksoap2.serialization.SoapObject;

public class InquiryId extends EntityId 
{
	
	public InquiryId()
	{
	}

	@Override
	public void saveToSoapObject(SoapObject aoSoapObject) 
	{
		super.saveToSoapObject(aoSoapObject);
	}
	
	@Override
	public void loadFromSoapObject(SoapObject aoSoapObject) 
	{
		super.loadFromSoapObject(aoSoapObject);
	}
	
}
