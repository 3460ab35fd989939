package su.nornetia.meeting.soap.conference.dto;

import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

/**
 * A request with no fields of its own: both save and load only hand off to ComplexSoapObject.
 */
public class GetCurrentConferenceAttendeePermissions extends ComplexSoapObject {

	public GetCurrentConferenceAttendeePermissions() {

	}

	public void saveToSoapObject(SoapObject ret) {
		super.saveToSoapObject(ret);
	}

	public void loadFromSoapObject(SoapObject soapObject) {
		super.loadFromSoapObject(soapObject);
	}

}
