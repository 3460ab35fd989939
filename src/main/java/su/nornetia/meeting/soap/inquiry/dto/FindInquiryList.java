/*
 * Request body with no fields of its own: both directions only delegate to ComplexSoapObject, so
 * the element carries whatever the base class writes.
 */
package su.nornetia.meeting.soap.inquiry.dto;

import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class FindInquiryList extends ComplexSoapObject {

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
