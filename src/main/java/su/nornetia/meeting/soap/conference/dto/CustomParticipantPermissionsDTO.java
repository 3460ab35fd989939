/*
 * Serializes a map from permission type to a yes/no flag, plus an optional media state, to and
 * from SOAP. The map travels as a customPermissions element holding one entry child per pair, each
 * with key and value properties. The media state is a plain customMediaState text property.
 * Loading reads the base IvcsDTO part first, then walks the properties, decoding entries into
 * mCustomPermissions and parsing the media state with MediaState.loadFromString.
 */
package su.nornetia.meeting.soap.conference.dto;

import java.util.Hashtable;
import java.util.Map;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class CustomParticipantPermissionsDTO extends IvcsDTO {

    /**
     * Starts as an empty Hashtable, which refuses null keys and values. The loader adds to this
     * map instead of replacing it, so entries already present stay unless a loaded key replaces
     * them.
     */
    public Map<ConferencePermissionType, Boolean> mCustomPermissions = new Hashtable<>();
    public MediaState mCustomMediaState;

    public CustomParticipantPermissionsDTO() {
    }

    public CustomParticipantPermissionsDTO(Map<ConferencePermissionType, Boolean> customPermissions,
                                           MediaState customMediaState) {
        // The given map is stored as is, not copied, so later changes made by the caller show up
        // in this object and in what it saves.
        mCustomPermissions = customPermissions;
        mCustomMediaState = customMediaState;
    }

    @Override
    public void saveToSoapObject(SoapObject soapObject) {
        super.saveToSoapObject(soapObject);
        // An empty map still writes an empty customPermissions element, while a null map writes
        // none.
        if (mCustomPermissions != null) {
            SoapObject customPermissions = new SoapObject("", "customPermissions");
            // Entries come out in the map's iteration order, which a Hashtable does not fix.
            for (Map.Entry<ConferencePermissionType, Boolean> item : mCustomPermissions.entrySet()) {
                SoapObject entry = new SoapObject("", "entry");
                ConferencePermissionType key = item.getKey();
                Boolean value = item.getValue();
                // These null checks matter for maps passed to the constructor that allow nulls. An
                // entry missing its key or value is still written, and the loader will drop it.
                if (key != null) {
                    entry.addProperty("key", key.saveToString());
                }
                if (value != null) {
                    entry.addProperty("value", value);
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
        String tagName;
        SoapObject tagObject;
        Object object;
        PropertyInfo inPropertyInfo = new PropertyInfo();
        for (int i = 0, count = soapObject.getPropertyCount(); i < count; i++) {
            soapObject.getPropertyInfo(i, inPropertyInfo);
            object = inPropertyInfo.getValue();
            tagName = inPropertyInfo.name;
            if (tagName == null) {
                if (object instanceof SoapObject) {
                    tagObject = ((SoapObject) object);
                    tagName = tagObject.getName();
                }
            }
            if ("customPermissions".equals(tagName)) {
                PropertyInfo customPermissionsPropertyInfo = new PropertyInfo();
                SoapObject customPermissions = (SoapObject) object;
                for (int j = 0, count2 = customPermissions.getPropertyCount(); j < count2; j++) {
                    customPermissions.getPropertyInfo(j, customPermissionsPropertyInfo);
                    String itemTagName = customPermissionsPropertyInfo.name;
                    // An unnamed child is taken to be a nested SoapObject and named after its
                    // element. Children not named entry are ignored.
                    if (itemTagName == null) {
                        SoapObject soapObject1;
                        soapObject1 = (SoapObject) customPermissionsPropertyInfo.getValue();
                        itemTagName = soapObject1.getName();
                    }
                    if ("entry".equals(itemTagName)) {
                        SoapObject entry = (SoapObject) customPermissionsPropertyInfo.getValue();
                        PropertyInfo entryPropertyInfo = new PropertyInfo();
                        // key and value restart as null for each entry, so nothing carries over
                        // from one entry into the next.
                        ConferencePermissionType key = null;
                        Boolean value = null;
                        for (int k = 0, count3 = entry.getPropertyCount(); k < count3; k++) {
                            entry.getPropertyInfo(k, entryPropertyInfo);
                            Object entryObject = entryPropertyInfo.getValue();
                            String entryTagName = entryPropertyInfo.name;
                            if (entryTagName == null) {
                                if (entryObject instanceof SoapObject) {
                                    SoapObject entryTagObject = ((SoapObject) entryObject);
                                    entryTagName = entryTagObject.getName();
                                }
                            }
                            if ("key".equals(entryTagName)) {
                                key = new ConferencePermissionType();
                                key.loadFromString(entryObject.toString());
                            }
                            if ("value".equals(entryTagName)) {
                                try {
                                    // parseBoolean yields true only for the text true in any
                                    // letter case; "1" or "yes" give false.
                                    value = Boolean.parseBoolean(entryObject.toString());
                                } catch (NumberFormatException e) {
                                    value = false;
                                }
                            }
                        }
                        // Only complete entries are stored. For example, an entry with a key but
                        // no value adds nothing. A second entry whose key is equal under
                        // ConferencePermissionType's equals replaces the first.
                        if (key != null && value != null) {
                            mCustomPermissions.put(key, value);
                        }
                    }
                }
            }
            // The text is parsed by MediaState's own loadFromString, and a repeated tag replaces
            // the earlier state.
            if ("customMediaState".equals(tagName)) {
                MediaState customMediaState = new MediaState();
                customMediaState.loadFromString(object.toString());
                mCustomMediaState = customMediaState;
            }
        }
    }
}
