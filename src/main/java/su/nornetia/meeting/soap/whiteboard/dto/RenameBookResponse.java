/*
 * Defines no fields, so saving and loading delegate entirely to the base class and any content
 * comes from there.
 */
package su.nornetia.meeting.soap.whiteboard.dto;

import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class RenameBookResponse extends ComplexSoapObject {
	
	@Override
	public void saveToSoapObject(SoapObject soapObject) {
		super.saveToSoapObject(soapObject);
	}

	@Override
	public void loadFromSoapObject(SoapObject soapObject) {
		super.loadFromSoapObject(soapObject);
	}

}
