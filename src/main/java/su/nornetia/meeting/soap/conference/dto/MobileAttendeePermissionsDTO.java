/*
 * Carries the attendee permission list, the attendee media state and whether attendees may change
 * it. Enum-like values travel as text through their own saveToString and loadFromString, and the
 * permissions as one repeated "attendeePermissions" element per non-null item.
 */
package su.nornetia.meeting.soap.conference.dto;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * Permissions and media state given to the attendees of the current conference session.
 */
public class MobileAttendeePermissionsDTO extends IvcsDTO {
	public List<ConferencePermissionType> mAttendeePermissions = new ArrayList<ConferencePermissionType>();
	public MediaState mAttendeeMediaState;
	public Boolean mAllowChangeMediaState;

	public MobileAttendeePermissionsDTO() {
	}

	@Override
	public void saveToSoapObject(SoapObject soapObject) {
		super.saveToSoapObject(soapObject);
		// List order is kept on save; a list of three non-null items gives three elements of the
		// same name.
		for (ConferencePermissionType item : mAttendeePermissions) {
			if (item != null) {
				soapObject.addProperty("attendeePermissions", item.saveToString());
			}
		}
		if (mAttendeeMediaState != null) {
			soapObject.addProperty("attendeeMediaState", mAttendeeMediaState.saveToString());
		}
		if (mAllowChangeMediaState != null) {
			soapObject.addProperty("allowChangeMediaState", mAllowChangeMediaState);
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
			if ("attendeePermissions".equals(name)) {
				ConferencePermissionType item = new ConferencePermissionType();
				item.loadFromString(obj.toString());
				// Items are appended, so a list that already holds entries grows rather than being
				// replaced.
				mAttendeePermissions.add(item);
			}
			if ("attendeeMediaState".equals(name)) {
				MediaState attendeeMediaState = new MediaState();
				attendeeMediaState.loadFromString(obj.toString());
				mAttendeeMediaState = attendeeMediaState;
			}
			if ("allowChangeMediaState".equals(name)) {
				try {
					// Boolean.parseBoolean gives true only for "true" in any letter case; "yes",
					// "1" or "null" all become false.
					mAllowChangeMediaState = Boolean.parseBoolean(obj.toString());
				} catch (NumberFormatException e) {
					mAllowChangeMediaState = false;
				}
			}
		}
	}
}
