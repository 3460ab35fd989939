/*
 * Request carrying a planned-session identifier as a nested "sessionId" element of a ksoap2
 * SoapObject. On save, the identifier writes its fields into a new child. On load, the properties
 * are walked and the identifier is rebuilt from the matching child.
 */
package su.nornetia.meeting.soap.conference.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class GetFullConferenceSessionInfo2 extends ComplexSoapObject {

	public GetFullConferenceSessionInfo2() {

	}

	public GetFullConferenceSessionInfo2(PlannedConferenceSessionId sessionId) {
		this.mSessionId = sessionId;
	}

	/**
	 * Uses PlannedConferenceSessionId rather than the ConferenceSessionId of
	 * GetFullConferenceSessionInfo, under the same element name. Null omits the element.
	 */
	public PlannedConferenceSessionId mSessionId;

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
			// Takes the nested object's element name when the property has none, so unnamed
			// children still match.
			if (name == null && property instanceof SoapObject && 
					((SoapObject)property).getName() != null)
				name = ((SoapObject)property).getName();
			if ("sessionId".equals(name)) {
				// Each "sessionId" child found replaces the field; with duplicates the last one is
				// kept.
				this.mSessionId = this.createSoapObject(PlannedConferenceSessionId.class, (SoapObject) property);
				this.mSessionId.loadFromSoapObject((SoapObject) property);
			}
		}
	}

}
