/*
 * Request DTO for the getMobileApiVersion call; it has no fields, so saving and loading only
 * delegate to ComplexSoapObject.
 */
package su.nornetia.meeting.soap.mobileApp.dto;

import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class GetMobileApiVersion extends ComplexSoapObject{
	public GetMobileApiVersion(){
	}

	@Override public void saveToSoapObject(SoapObject value){
		super.saveToSoapObject(value);
	}

	@Override public void loadFromSoapObject(SoapObject value){
		super.loadFromSoapObject(value);
	}
}
