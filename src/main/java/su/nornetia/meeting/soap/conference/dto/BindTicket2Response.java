/*
 * Carries no fields of its own; both serialisation directions delegate entirely to
 * ComplexSoapObject.
 */
package su.nornetia.meeting.soap.conference.dto;

import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class BindTicket2Response extends ComplexSoapObject {

	public void saveToSoapObject(SoapObject aRequest) {
		super.saveToSoapObject(aRequest);
	}

	public void loadFromSoapObject(SoapObject aRequest) {
		super.loadFromSoapObject(aRequest);
	}

}
