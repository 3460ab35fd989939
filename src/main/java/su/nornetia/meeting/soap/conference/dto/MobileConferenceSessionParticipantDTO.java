/*
 * Extends the basic participant with a list of session roles, written after the inherited fields
 * as one "roles" element per non-null role. Load runs the inherited scan first, then a second pass
 * over the same properties that picks out only the roles.
 */
package su.nornetia.meeting.soap.conference.dto;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * Participant of a conference session together with the roles he has in it.
 */
public class MobileConferenceSessionParticipantDTO extends MobileAbstractParticipantDTO {
	public List<ConferenceRoleType> mRoles = new ArrayList<ConferenceRoleType>();

	public MobileConferenceSessionParticipantDTO() {
	}

	@Override
	public void saveToSoapObject(SoapObject soapObject) {
		super.saveToSoapObject(soapObject);
		for (ConferenceRoleType item : mRoles) {
			if (item != null) {
				soapObject.addProperty("roles", item.saveToString());
			}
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
			// Unnamed nested elements are matched by their element name.
			if (name == null && obj instanceof SoapObject) {
				name = ((SoapObject) obj).getName();
			}
			if ("roles".equals(name)) {
				ConferenceRoleType item = new ConferenceRoleType();
				item.loadFromString(obj.toString());
				// Roles are appended in element order; existing entries are kept.
				mRoles.add(item);
			}
		}
	}
}
