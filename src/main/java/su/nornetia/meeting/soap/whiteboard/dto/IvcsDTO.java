/*
 * Defines no fields of its own, and save and load pass straight to the base class. This gives a
 * common parent that PresentationStateDTO extends.
 */
package su.nornetia.meeting.soap.whiteboard.dto;

import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class IvcsDTO extends ComplexSoapObject {
	
	@Override
	public void saveToSoapObject(SoapObject soapObject) {
		super.saveToSoapObject(soapObject);
	}

	@Override
	public void loadFromSoapObject(SoapObject soapObject) {
		super.loadFromSoapObject(soapObject);
	}

}
