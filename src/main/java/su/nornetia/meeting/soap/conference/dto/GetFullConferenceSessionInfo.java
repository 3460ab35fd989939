/*
 * Request carrying a session identifier, written as a nested "sessionId" element of a ksoap2
 * SoapObject. saveToSoapObject lets the identifier fill that child. loadFromSoapObject locates the
 * child by name and rebuilds a ConferenceSessionId from it.
 */
package su.nornetia.meeting.soap.conference.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class GetFullConferenceSessionInfo extends ComplexSoapObject {

	public GetFullConferenceSessionInfo() {

	}

	public GetFullConferenceSessionInfo(ConferenceSessionId sessionId) {
		this.mSessionId = sessionId;
	}

	/**
	 * When null, no "sessionId" element is sent.
	 */
	public ConferenceSessionId mSessionId;

	public void saveToSoapObject(SoapObject ret) {
		super.saveToSoapObject(ret);
		
		if (this.mSessionId != null)
		{
			SoapObject sessionIdSoapObject = new SoapObject("", "sessionId");
			mSessionId.saveToSoapObject(sessionIdSoapObject);

			ret.addSoapObject(sessionIdSoapObject);
		}
	}

	public void loadFromSoapObject(SoapObject soapObject) {
		super.loadFromSoapObject(soapObject);
		
		PropertyInfo pi = new PropertyInfo();
		int count = soapObject.getPropertyCount();
		for (int i = 0; i < count; i++) {
			soapObject.getPropertyInfo(i, pi);
			Object property = pi.getValue();

			String name = pi.name;
			// An unnamed property is matched through the nested object's own name, so it still
			// counts as "sessionId".
			if (name == null && property instanceof SoapObject && 
					((SoapObject)property).getName() != null)
				name = ((SoapObject)property).getName();
			if ("sessionId".equals(name)) {
				// A non-object value under this name fails the SoapObject cast. A second
				// "sessionId" child replaces the first.
				this.mSessionId = this.createSoapObject(ConferenceSessionId.class, (SoapObject) property);
				this.mSessionId.loadFromSoapObject((SoapObject) property);
			}
		}
	}

}
