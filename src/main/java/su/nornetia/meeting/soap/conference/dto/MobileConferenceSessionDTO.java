package su.nornetia.meeting.soap.conference.dto;

import org.ksoap2.serialization.SoapObject;

/**
 * Conference session as part of FullConferenceSessionDTO. No own fields are read by the client.
 */
public class MobileConferenceSessionDTO extends IvcsDTO {
	public MobileConferenceSessionDTO() {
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
