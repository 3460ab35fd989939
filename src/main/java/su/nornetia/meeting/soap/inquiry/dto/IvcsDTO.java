/*
 * Type with no fields of its own whose save and load only delegate to ComplexSoapObject, so it
 * serializes exactly as the base class does.
 */
package su.nornetia.meeting.soap.inquiry.dto;

import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class IvcsDTO  extends ComplexSoapObject
{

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
