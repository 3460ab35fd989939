/*
 * Carries no fields, so saving and loading only run the base class's handling and add nothing here
 * to the SoapObject.
 */
package su.nornetia.meeting.soap.whiteboard.dto;

import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class LoadWhiteboardFull extends ComplexSoapObject {
	
	@Override
	public void saveToSoapObject(SoapObject soapObject) {
		super.saveToSoapObject(soapObject);
	}

	@Override
	public void loadFromSoapObject(SoapObject soapObject) {
		super.loadFromSoapObject(soapObject);
	}

}
