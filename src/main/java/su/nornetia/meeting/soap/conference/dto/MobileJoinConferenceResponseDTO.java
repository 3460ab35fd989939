package su.nornetia.meeting.soap.conference.dto;

import org.ksoap2.serialization.SoapObject;

/**
 * Result of joining a conference session. No own fields are read by the client.
 */
public class MobileJoinConferenceResponseDTO extends IvcsDTO {
	public MobileJoinConferenceResponseDTO() {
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
