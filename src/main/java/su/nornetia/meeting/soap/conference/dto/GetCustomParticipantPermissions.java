/*
 * Request naming one conference participant, sent as a nested "participantId" element of a ksoap2
 * SoapObject. On save, the identifier writes its own fields into that child. On load, the
 * properties are scanned and the identifier is rebuilt from the child named "participantId".
 */
package su.nornetia.meeting.soap.conference.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class GetCustomParticipantPermissions extends ComplexSoapObject {

	public GetCustomParticipantPermissions() {

	}

	public GetCustomParticipantPermissions(
			ConferenceSessionParticipantId participantId) {
		this.mParticipantId = participantId;
	}

	/**
	 * A null identifier means no "participantId" element is written.
	 */
	public ConferenceSessionParticipantId mParticipantId;

	public void saveToSoapObject(SoapObject ret) {
		super.saveToSoapObject(ret);
		
		if (this.mParticipantId != null)
		{
			SoapObject participantIdSoapObject = new SoapObject("", "participantId");
			mParticipantId.saveToSoapObject(participantIdSoapObject);

			ret.addSoapObject(participantIdSoapObject);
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
			// If PropertyInfo has no name, the nested object's element name stands in, so an
			// unnamed child can still match.
			if (name == null && property instanceof SoapObject && 
					((SoapObject)property).getName() != null)
				name = ((SoapObject)property).getName();
			if ("participantId".equals(name)) {
				// A property named "participantId" that is not a nested object fails the
				// SoapObject cast. A repeated one replaces the earlier value.
				this.mParticipantId = this.createSoapObject(ConferenceSessionParticipantId.class, (SoapObject) property);
				this.mParticipantId.loadFromSoapObject((SoapObject) property);
			}
		}
	}

}
