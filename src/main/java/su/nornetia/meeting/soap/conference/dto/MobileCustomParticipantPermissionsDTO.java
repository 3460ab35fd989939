/*
 * Maps per-participant permission overrides and a media state between the object and a SoapObject.
 * Save nests one key/value entry per map entry under a single "customPermissions" element; load
 * walks that element's entries, rebuilds each key through its wrapper's loadFromString and parses
 * each value as a boolean, merging them into the map.
 */
package su.nornetia.meeting.soap.conference.dto;

import java.util.Hashtable;
import java.util.Map;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * Permissions and media state set for one participant apart from the attendee defaults. The
 * permissions are written as "customPermissions" holding one "entry" (key, value) per map entry.
 */
public class MobileCustomParticipantPermissionsDTO extends IvcsDTO {
	/**
	 * Hashtable accepts no null keys or values, and its iteration order is not fixed, so saved
	 * entry order can differ between runs.
	 */
	public Map<ConferencePermissionType, Boolean> mCustomPermissions = new Hashtable<>();
	public MediaState mCustomMediaState;

	public MobileCustomParticipantPermissionsDTO() {
	}

	@Override
	public void saveToSoapObject(SoapObject soapObject) {
		super.saveToSoapObject(soapObject);
		// An empty map still writes an empty "customPermissions" element; only a null map leaves
		// it out.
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
			if ("customPermissions".equals(name)) {
				SoapObject map = (SoapObject) obj;
				PropertyInfo entryInfo = new PropertyInfo();
				for (int j = 0; j < map.getPropertyCount(); j++) {
					map.getPropertyInfo(j, entryInfo);
					// Each entry is expected to be a nested element; its children are matched by
					// property name only, with no fallback to the element name.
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
							// Only "true" in any letter case gives true; "1" or "yes" give false.
							value = Boolean.parseBoolean(entryValue.toString());
						}
					}
					// Entries lacking a key or a value are dropped.
					if (key != null && value != null) {
						// Entries merge into the existing map, and a later entry with an equal key
						// replaces the earlier value.
						mCustomPermissions.put(key, value);
					}
				}
			}
			if ("customMediaState".equals(name)) {
				MediaState customMediaState = new MediaState();
				customMediaState.loadFromString(obj.toString());
				mCustomMediaState = customMediaState;
			}
		}
	}
}
