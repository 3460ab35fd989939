/*
 * Converts a change to a participant's settings between public fields and a ksoap2 SoapObject,
 * including two maps that have no direct SOAP form. Saving writes the participant id as a nested
 * element. Each map becomes one element with a child "entry" for every map entry, and each entry
 * holds a "key" (the saveToString text of the key holder) and a "value". The media state and the
 * SMS flag come last. Loading reads the same layout back, rebuilding each key with loadFromString
 * and parsing each value as a boolean.
 */
package su.nornetia.meeting.soap.conference.dto;

import java.util.Hashtable;
import java.util.Map;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * Changes to the settings of one session participant. Roles and permissions map to true when given
 * and false when taken away; each map is written as one element holding an "entry" (key, value) per
 * map entry.
 */
public class MobileUpdateParticipantsSettingsDTO extends IvcsDTO {
	public ConferenceSessionParticipantId mSessionParticipantId;
	/**
	 * A Hashtable rejects null keys and null values, which is why loading only puts entries that
	 * have both.
	 */
	public Map<ConferenceRoleType, Boolean> mRoles = new Hashtable<>();
	public Map<ConferencePermissionType, Boolean> mCustomPermissions = new Hashtable<>();
	public MediaState mCustomMediaState;
	public Boolean mNotifyBySms;

	public MobileUpdateParticipantsSettingsDTO() {
	}

	@Override
	public void saveToSoapObject(SoapObject soapObject) {
		super.saveToSoapObject(soapObject);
		if (mSessionParticipantId != null) {
			SoapObject sessionParticipantId = new SoapObject("", "sessionParticipantId");
			mSessionParticipantId.saveToSoapObject(sessionParticipantId);
			soapObject.addSoapObject(sessionParticipantId);
		}
		// The maps start empty rather than null, so a "roles" element is written even when no
		// roles are set, unless the field has been set to null.
		if (mRoles != null) {
			SoapObject roles = new SoapObject("", "roles");
			// Entries come out in Hashtable iteration order, not in the order they were put.
			for (Map.Entry<ConferenceRoleType, Boolean> item : mRoles.entrySet()) {
				SoapObject entry = new SoapObject("", "entry");
				if (item.getKey() != null) {
					entry.addProperty("key", item.getKey().saveToString());
				}
				if (item.getValue() != null) {
					entry.addProperty("value", item.getValue());
				}
				roles.addSoapObject(entry);
			}
			soapObject.addSoapObject(roles);
		}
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
		if (mCustomMediaState != null) {
			soapObject.addProperty("customMediaState", mCustomMediaState.saveToString());
		}
		if (mNotifyBySms != null) {
			soapObject.addProperty("notifyBySms", mNotifyBySms);
		}
	}

	@Override
	public void loadFromSoapObject(SoapObject soapObject) {
		// Loading adds to the maps without clearing them, so existing entries stay unless a loaded
		// entry has an equal key.
		super.loadFromSoapObject(soapObject);
		PropertyInfo pi = new PropertyInfo();
		for (int i = 0; i < soapObject.getPropertyCount(); i++) {
			soapObject.getPropertyInfo(i, pi);
			Object obj = pi.getValue();
			String name = pi.name;
			if (name == null && obj instanceof SoapObject) {
				name = ((SoapObject) obj).getName();
			}
			if ("sessionParticipantId".equals(name)) {
				ConferenceSessionParticipantId sessionParticipantId = createSoapObject(ConferenceSessionParticipantId.class, (SoapObject) obj);
				sessionParticipantId.loadFromSoapObject((SoapObject) obj);
				mSessionParticipantId = sessionParticipantId;
			}
			if ("roles".equals(name)) {
				SoapObject map = (SoapObject) obj;
				PropertyInfo entryInfo = new PropertyInfo();
				for (int j = 0; j < map.getPropertyCount(); j++) {
					map.getPropertyInfo(j, entryInfo);
					// Each child of the map element is expected to be an "entry" element, because
					// a plain value fails this cast.
					SoapObject entry = (SoapObject) entryInfo.getValue();
					PropertyInfo keyValueInfo = new PropertyInfo();
					ConferenceRoleType key = null;
					Boolean value = null;
					// Within one entry, a repeated key or value keeps the last one read.
					for (int k = 0; k < entry.getPropertyCount(); k++) {
						entry.getPropertyInfo(k, keyValueInfo);
						Object entryValue = keyValueInfo.getValue();
						if ("key".equals(keyValueInfo.name)) {
							key = new ConferenceRoleType();
							key.loadFromString(entryValue.toString());
						}
						if ("value".equals(keyValueInfo.name)) {
							// Gives true only for "true" in any letter case; "1" or "yes" give
							// false.
							value = Boolean.parseBoolean(entryValue.toString());
						}
					}
					// Entries lacking a key or a value are dropped.
					if (key != null && value != null) {
						// An entry whose key equals an earlier key replaces that value, so the map
						// holds the last value read for each key.
						mRoles.put(key, value);
					}
				}
			}
			// Uses the same entry layout as roles, keyed by permission type.
			if ("customPermissions".equals(name)) {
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
			if ("customMediaState".equals(name)) {
				// A new holder is stored whatever the text, replacing any earlier one.
				MediaState customMediaState = new MediaState();
				customMediaState.loadFromString(obj.toString());
				mCustomMediaState = customMediaState;
			}
			if ("notifyBySms".equals(name)) {
				try {
					mNotifyBySms = Boolean.parseBoolean(obj.toString());
				} catch (NumberFormatException e) {
					mNotifyBySms = false;
				}
			}
		}
	}
}
