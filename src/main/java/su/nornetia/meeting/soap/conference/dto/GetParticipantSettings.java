/*
 * Carries one ConferenceSessionParticipantId through a ksoap2 SoapObject as the nested child
 * "participantId". saveToSoapObject writes that child only when the id is set, and
 * loadFromSoapObject scans every property, creating and filling a new id object from the one with
 * that name.
 */
package su.nornetia.meeting.soap.conference.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

@SuppressWarnings("serial")
public class GetParticipantSettings extends ComplexSoapObject {
	public ConferenceSessionParticipantId mParticipantId;
	
	public GetParticipantSettings() {
		
	}	
	
	public GetParticipantSettings(ConferenceSessionParticipantId p_participantId) {
		mParticipantId = p_participantId;		
	}
	
	@Override
	public void saveToSoapObject(SoapObject object) {
		super.saveToSoapObject(object);
		
		// A null id means the outgoing object carries no participantId child.
		if (mParticipantId != null) {
			SoapObject objParticipantId = new SoapObject("", "participantId");
			mParticipantId.saveToSoapObject(objParticipantId);
			object.addSoapObject(objParticipantId);
		}
	}
	
	@Override
	public void loadFromSoapObject(SoapObject object) {
		super.loadFromSoapObject(object);
		
		PropertyInfo pi = new PropertyInfo();
		int count = object.getPropertyCount();
		for (int i = 0; i < count; i++) {
			object.getPropertyInfo(i, pi);
			Object p = pi.getValue();
			String name = pi.name;
			// An unnamed property is identified by the name of its nested SoapObject.
			if (name == null && p instanceof SoapObject)
				name = ((SoapObject)p).getName();
			// The value must be a SoapObject; a later duplicate overwrites, and with none the id
			// keeps its prior value.
			if ("participantId".equals(name)) {
				ConferenceSessionParticipantId o = createSoapObject(ConferenceSessionParticipantId.class, (SoapObject)p);
				o.loadFromSoapObject((SoapObject)p);
				mParticipantId = o;
			}						
		}
	}
}
