/*
 * Converts a reply holding one MobileParticipantsSettingsDTO to and from a ksoap2 SoapObject,
 * nesting it under the child name "return". Saving writes the child only for a non-null mReturn,
 * and loading walks every property, rebuilding the settings DTO from the one with that name.
 */
package su.nornetia.meeting.soap.conference.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

@SuppressWarnings("serial")
public class GetParticipantSettingsResponse extends ComplexSoapObject {	
	public MobileParticipantsSettingsDTO mReturn;
	
	public GetParticipantSettingsResponse() {
		
	}	
	
	public GetParticipantSettingsResponse(MobileParticipantsSettingsDTO p_return) {
		mReturn = p_return;
	}
	
	@Override
	public void saveToSoapObject(SoapObject object) {
		super.saveToSoapObject(object);
		
		// When mReturn is null the child is omitted rather than sent as an empty element.
		if (mReturn != null) {
			SoapObject objReturn = new SoapObject("", "return");
			mReturn.saveToSoapObject(objReturn);
			object.addSoapObject(objReturn);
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
			// Properties without a name are matched by their SoapObject's element name instead.
			if (name == null && p instanceof SoapObject)
				name = ((SoapObject)p).getName();
			// The "return" value must be a SoapObject or the cast throws; the last match is kept,
			// and with none mReturn is unchanged.
			if ("return".equals(name)) {
				MobileParticipantsSettingsDTO o = createSoapObject(MobileParticipantsSettingsDTO.class, (SoapObject)p);
				o.loadFromSoapObject((SoapObject)p);
				mReturn = o;
			}			
		}
	}
}
