/*
 * Converts the participant fields shared by the participant DTOs to and from ksoap2 SoapObjects,
 * after IvcsDTO handles its own part first. Saving adds one child per field in a fixed order.
 * Loading walks every child once and picks the field by element name, so element order and unknown
 * elements do not matter. Text fields, enum wrappers, Booleans, the nested profileId and the
 * permission map each have their own conversion.
 */
package su.nornetia.meeting.soap.conference.dto;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * Participant fields shared by the participant DTOs. Every field is optional: a null field is left
 * out on save. Roles are written as repeated "roles" elements, custom permissions as
 * "customPermissions" holding one "entry" (key, value) per map entry.
 */
public class AbstractParticipantDTO extends IvcsDTO {
	public String mName;
	public String mEmail;
	public String mPhone;
	public String mColor;
	public ProfileId mProfileId;
	public List<ConferenceRoleType> mRoles = new ArrayList<ConferenceRoleType>();
	public MediaState mMediaState;
	public Boolean mNotifyBySms;
	public Boolean mDialAtStart;
	public Map<ConferencePermissionType, Boolean> mCustomPermissions = new Hashtable<>();
	public Boolean mSelfRegistered;

	public AbstractParticipantDTO() {
	}

	@Override
	public void saveToSoapObject(SoapObject soapObject) {
		super.saveToSoapObject(soapObject);
		if (mName != null) {
			soapObject.addProperty("name", mName);
		}
		if (mEmail != null) {
			soapObject.addProperty("email", mEmail);
		}
		if (mPhone != null) {
			soapObject.addProperty("phone", mPhone);
		}
		if (mColor != null) {
			soapObject.addProperty("color", mColor);
		}
		if (mProfileId != null) {
			SoapObject profileId = new SoapObject("", "profileId");
			mProfileId.saveToSoapObject(profileId);
			soapObject.addSoapObject(profileId);
		}
		for (ConferenceRoleType item : mRoles) {
			if (item != null) {
				soapObject.addProperty("roles", item.saveToString());
			}
		}
		if (mMediaState != null) {
			soapObject.addProperty("mediaState", mMediaState.saveToString());
		}
		if (mNotifyBySms != null) {
			soapObject.addProperty("notifyBySms", mNotifyBySms);
		}
		if (mDialAtStart != null) {
			soapObject.addProperty("dialAtStart", mDialAtStart);
		}
		// mCustomPermissions starts non-null, so a customPermissions element is written even when
		// the map is empty; Hashtable gives no fixed entry order.
		if (mCustomPermissions != null) {
			SoapObject customPermissions = new SoapObject("", "customPermissions");
			for (Map.Entry<ConferencePermissionType, Boolean> item : mCustomPermissions.entrySet()) {
				SoapObject entry = new SoapObject("", "entry");
				if (item.getKey() != null) {
					entry.addProperty("key", item.getKey().saveToString());
				}
				if (item.getValue() != null) {
					entry.addProperty("value", item.getValue());
				}
				customPermissions.addSoapObject(entry);
			}
			soapObject.addSoapObject(customPermissions);
		}
		if (mSelfRegistered != null) {
			soapObject.addProperty("selfRegistered", mSelfRegistered);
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
			// A nested complex value may carry no property name, so the child's own element name
			// is used instead.
			if (name == null && obj instanceof SoapObject) {
				name = ((SoapObject) obj).getName();
			}
			if ("name".equals(name)) {
				// A text element holds a primitive value; one that parsed as a SoapObject instead
				// is read as an empty string.
				if (!(obj instanceof SoapObject)) {
					mName = String.valueOf(obj.toString());
				} else {
					mName = "";
				}
			}
			if ("email".equals(name)) {
				if (!(obj instanceof SoapObject)) {
					mEmail = String.valueOf(obj.toString());
				} else {
					mEmail = "";
				}
			}
			if ("phone".equals(name)) {
				if (!(obj instanceof SoapObject)) {
					mPhone = String.valueOf(obj.toString());
				} else {
					mPhone = "";
				}
			}
			if ("color".equals(name)) {
				if (!(obj instanceof SoapObject)) {
					mColor = String.valueOf(obj.toString());
				} else {
					mColor = "";
				}
			}
			if ("profileId".equals(name)) {
				// createSoapObject comes from IvcsDTO, and the result is then filled from the same
				// element.
				ProfileId profileId = createSoapObject(ProfileId.class, (SoapObject) obj);
				profileId.loadFromSoapObject((SoapObject) obj);
				mProfileId = profileId;
			}
			// Each roles element is appended to the list as it stands, so roles already in mRoles
			// are kept. An unknown role name adds a wrapper with a null value.
			if ("roles".equals(name)) {
				ConferenceRoleType item = new ConferenceRoleType();
				item.loadFromString(obj.toString());
				mRoles.add(item);
			}
			if ("mediaState".equals(name)) {
				MediaState mediaState = new MediaState();
				mediaState.loadFromString(obj.toString());
				mMediaState = mediaState;
			}
			if ("notifyBySms".equals(name)) {
				try {
					// parseBoolean gives true only for the text true in any letter case, so 1 or
					// yes load as false.
					mNotifyBySms = Boolean.parseBoolean(obj.toString());
				} catch (NumberFormatException e) {
					mNotifyBySms = false;
				}
			}
			if ("dialAtStart".equals(name)) {
				try {
					mDialAtStart = Boolean.parseBoolean(obj.toString());
				} catch (NumberFormatException e) {
					mDialAtStart = false;
				}
			}
			if ("customPermissions".equals(name)) {
				// Each child of the map element is an entry whose key and value children are
				// matched by name; a later entry with the same key replaces an earlier one.
				SoapObject map = (SoapObject) obj;
				PropertyInfo entryInfo = new PropertyInfo();
				for (int j = 0; j < map.getPropertyCount(); j++) {
					map.getPropertyInfo(j, entryInfo);
					SoapObject entry = (SoapObject) entryInfo.getValue();
					PropertyInfo keyValueInfo = new PropertyInfo();
					ConferencePermissionType key = null;
					Boolean value = null;
					for (int k = 0; k < entry.getPropertyCount(); k++) {
						entry.getPropertyInfo(k, keyValueInfo);
						Object entryValue = keyValueInfo.getValue();
						if ("key".equals(keyValueInfo.name)) {
							key = new ConferencePermissionType();
							// An unknown permission name still yields a non-null wrapper holding
							// null, so such an entry is kept under that wrapper.
							key.loadFromString(entryValue.toString());
						}
						if ("value".equals(keyValueInfo.name)) {
							value = Boolean.parseBoolean(entryValue.toString());
						}
					}
					// Entries lacking a key or a value are dropped.
					if (key != null && value != null) {
						mCustomPermissions.put(key, value);
					}
				}
			}
			if ("selfRegistered".equals(name)) {
				try {
					mSelfRegistered = Boolean.parseBoolean(obj.toString());
				} catch (NumberFormatException e) {
					mSelfRegistered = false;
				}
			}
		}
	}
}
