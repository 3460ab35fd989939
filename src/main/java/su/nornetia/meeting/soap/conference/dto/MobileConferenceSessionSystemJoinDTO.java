/*
 * Bundles a session description, a conference system token and a conference number for joining a
 * session. The description is saved into and loaded from a nested "conferenceSessionInfo" element
 * by MobileConferenceSessionInfoDTO, so its rules for missing and malformed fields apply inside
 * it; the token and number are plain text properties.
 */
package su.nornetia.meeting.soap.conference.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * What is needed to join a conference session by its number: the session, the token of the
 * conference system and the conference number.
 */
public class MobileConferenceSessionSystemJoinDTO extends IvcsDTO {
	public MobileConferenceSessionInfoDTO mConferenceSessionInfo;
	public String mConferenceSystemToken;
	public Long mConferenceNumber;

	public MobileConferenceSessionSystemJoinDTO() {
	}

	@Override
	public void saveToSoapObject(SoapObject soapObject) {
		super.saveToSoapObject(soapObject);
		if (mConferenceSessionInfo != null) {
			SoapObject conferenceSessionInfo = new SoapObject("", "conferenceSessionInfo");
			mConferenceSessionInfo.saveToSoapObject(conferenceSessionInfo);
			soapObject.addSoapObject(conferenceSessionInfo);
		}
		if (mConferenceSystemToken != null) {
			soapObject.addProperty("conferenceSystemToken", mConferenceSystemToken);
		}
		if (mConferenceNumber != null) {
			soapObject.addProperty("conferenceNumber", mConferenceNumber);
		}
	}

	@Override
	public void loadFromSoapObject(SoapObject soapObject) {
		super.loadFromSoapObject(soapObject);
		PropertyInfo pi = new PropertyInfo();
		for (int i = 0; i < soapObject.getPropertyCount(); i++) {
			soapObject.getPropertyInfo(i, pi);
			Object obj = pi.getValue();
			String name = pi.name;
			if (name == null && obj instanceof SoapObject) {
				name = ((SoapObject) obj).getName();
			}
			if ("conferenceSessionInfo".equals(name)) {
				// Expects a nested element; a repeated element replaces the earlier description.
				MobileConferenceSessionInfoDTO conferenceSessionInfo = createSoapObject(MobileConferenceSessionInfoDTO.class, (SoapObject) obj);
				conferenceSessionInfo.loadFromSoapObject((SoapObject) obj);
				mConferenceSessionInfo = conferenceSessionInfo;
			}
			if ("conferenceSystemToken".equals(name)) {
				if (!(obj instanceof SoapObject)) {
					// A token arriving as a nested element is stored as an empty string.
					mConferenceSystemToken = String.valueOf(obj.toString());
				} else {
					mConferenceSystemToken = "";
				}
			}
			if ("conferenceNumber".equals(name)) {
				try {
					// Malformed or out-of-range numbers fall back to 0, for example "abc" or a
					// value above 9223372036854775807.
					mConferenceNumber = Long.parseLong(obj.toString());
				} catch (NumberFormatException e) {
					mConferenceNumber = 0L;
				}
			}
		}
	}
}
