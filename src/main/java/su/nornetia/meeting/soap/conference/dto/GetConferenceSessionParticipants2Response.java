/*
 * Holds a list of participant records that travels as repeated "return" child elements of a ksoap2
 * SoapObject. Saving writes one child per non-null entry. Loading appends one entry per matching
 * child, in the order the properties appear.
 */
package su.nornetia.meeting.soap.conference.dto;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class GetConferenceSessionParticipants2Response extends
		ComplexSoapObject {

	public GetConferenceSessionParticipants2Response() {

	}

	public GetConferenceSessionParticipants2Response(
			List<MobileConferenceSessionParticipantDTO> _return) {
		this.mReturn = _return;
	}

	/**
	 * Starts empty so a default-built instance can be loaded or saved straight away. The list
	 * constructor replaces it with the caller's own list, not a copy, and that list must not be
	 * null because saveToSoapObject iterates it.
	 */
	public List<MobileConferenceSessionParticipantDTO> mReturn = new ArrayList<MobileConferenceSessionParticipantDTO>();

	public void saveToSoapObject(SoapObject ret) {
		super.saveToSoapObject(ret);
		for (MobileConferenceSessionParticipantDTO item : mReturn) {
			
			// Null entries are skipped, so a list of three with one null writes two "return"
			// elements.
			if (item == null) 
				continue;
			
			SoapObject returnSoapObject = new SoapObject("", "return");
			item.saveToSoapObject(returnSoapObject);

			ret.addSoapObject(returnSoapObject);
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
			if (name == null && property instanceof SoapObject && 
					((SoapObject)property).getName() != null)
				name = ((SoapObject)property).getName();
			if ("return".equals(name)) {
				MobileConferenceSessionParticipantDTO value = this.createSoapObject(MobileConferenceSessionParticipantDTO.class, (SoapObject) property);
				value.loadFromSoapObject((SoapObject) property);
				// Items are appended to whatever the list already holds, so loading into a
				// non-empty list keeps the old entries ahead of the new ones.
				this.mReturn.add(value);
			}
		}
	}

}
