package su.nornetia.meeting.soap.conference.dto;

import org.ksoap2.serialization.SoapObject;

/**
 * Parameters of a conference started at once. No own fields are used by the client.
 */
public class MobileCreateConferenceParamsDTO extends IvcsDTO {
	public MobileCreateConferenceParamsDTO() {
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
