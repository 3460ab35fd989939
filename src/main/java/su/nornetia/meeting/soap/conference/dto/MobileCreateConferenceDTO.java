package su.nornetia.meeting.soap.conference.dto;

import org.ksoap2.serialization.SoapObject;

/**
 * Conference to create. No own fields are used by the client in this service package.
 */
public class MobileCreateConferenceDTO extends IvcsDTO {
	public MobileCreateConferenceDTO() {
	}

	@Override
	public void saveToSoapObject(SoapObject soapObject) {
		super.saveToSoapObject(soapObject);
	}

	@Override
	public void loadFromSoapObject(SoapObject soapObject) {
		super.loadFromSoapObject(soapObject);
	}
}
