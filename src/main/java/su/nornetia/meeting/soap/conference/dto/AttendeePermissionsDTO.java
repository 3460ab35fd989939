/*
 * Holds an attendee's permission list, media state and a flag for whether that state may change,
 * and maps them to and from a ksoap2 SoapObject on top of the IvcsDTO base fields. Enum-like
 * members travel as their saveToString text and are rebuilt with loadFromString on load.
 */
package su.nornetia.meeting.soap.conference.dto;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class AttendeePermissionsDTO extends IvcsDTO {

	public AttendeePermissionsDTO() {
		mAttendeePermissions = new ArrayList<ConferencePermissionType>();
	}

	public AttendeePermissionsDTO(List<ConferencePermissionType> attendeePermissions, MediaState attendeeMediaState, Boolean allowChangeMediaState) {
		mAttendeePermissions = attendeePermissions;
		mAttendeeMediaState = attendeeMediaState;
		mAllowChangeMediaState = allowChangeMediaState;
	}

	public List<ConferencePermissionType> mAttendeePermissions;
	public MediaState mAttendeeMediaState;
	public Boolean mAllowChangeMediaState;

	public void saveToSoapObject(SoapObject aRequest) {
		super.saveToSoapObject(aRequest);
		// Each non-null permission becomes a repeated attendeePermissions property; the list
		// itself must be non-null here, which the default constructor guarantees.
		for (ConferencePermissionType _entry : mAttendeePermissions) {
			if (_entry != null) {
				aRequest.addProperty("attendeePermissions", _entry.saveToString());
			}
		}
		if (mAttendeeMediaState != null) {
			aRequest.addProperty("attendeeMediaState", mAttendeeMediaState.saveToString());
		}
		if (mAllowChangeMediaState != null) {
			aRequest.addProperty("allowChangeMediaState", mAllowChangeMediaState);
		}
	}

	public void loadFromSoapObject(SoapObject aRequest) {
		super.loadFromSoapObject(aRequest);
		PropertyInfo _propertyInfo = new PropertyInfo();
		for (int i = 0; i < aRequest.getPropertyCount(); i++) {
			aRequest.getPropertyInfo(i, _propertyInfo);
			Object value = _propertyInfo.getValue();
			String name = _propertyInfo.name;
			if (name == null && value instanceof SoapObject) {
				name = ((SoapObject)value).getName();
			}
			// Each repeated attendeePermissions property appends one entry, so loading into a list
			// that already has items keeps them and may produce duplicates.
			if ("attendeePermissions".equals(name)) {
				ConferencePermissionType _proxy_attendeePermissions = new ConferencePermissionType();
				_proxy_attendeePermissions.loadFromString(value.toString());
				mAttendeePermissions.add(_proxy_attendeePermissions);
			}
			if ("attendeeMediaState".equals(name)) {
				MediaState _proxy_attendeeMediaState = new MediaState();
				_proxy_attendeeMediaState.loadFromString(value.toString());
				mAttendeeMediaState = _proxy_attendeeMediaState;
			}
			if ("allowChangeMediaState".equals(name)) {
				try {
					// parseBoolean gives true only for text equal to true ignoring case, so any
					// other text loads as false.
					mAllowChangeMediaState = Boolean.parseBoolean(value.toString());
				} catch (NumberFormatException e) {
					mAllowChangeMediaState = false;
				}
			}
		}
	}

}
