/*
 * Saves and loads a participant's shared fields as SOAP properties of one object, after whatever
 * the base class handles. Save emits name, email, phone, color, profileId, roles, mediaState,
 * customPermissions, notifyBySms, dialAtStart and selfRegistered in that order. Load walks every
 * property once and dispatches on its name, so the order in the message does not matter. The
 * conference and session participant subclasses call these methods first and then handle their own
 * "id" element in a second pass. The role list and permission map are filled in place and never
 * reset by load.
 */
package su.nornetia.meeting.soap.newMobileApp.dto;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * Participant fields shared by conference and session participants. Save writes only non-null
 * fields; roles are repeated "roles" properties and custom permissions an "entry" map.
 */
public class AbstractParticipantDTO extends IvcsDTO {

    public String mName;
    public String mEmail;
    public String mPhone;
    public String mColor;
    public ProfileId mProfileId;
    /**
     * Starts empty rather than null, so save can iterate and load can append without checks.
     */
    public List<ConferenceRoleType> mRoles = new ArrayList<ConferenceRoleType>();
    public MediaState mMediaState;
    /**
     * Keyed by the permission wrapper, whose equals and hashCode follow the wrapped constant, so
     * two wrappers for the same permission share one slot.
     */
    public Map<ConferencePermissionType, Boolean> mCustomPermissions = new Hashtable<>();
    /**
     * Boxed so null can mean absent; a null flag is not written at all.
     */
    public Boolean mNotifyBySms;
    public Boolean mDialAtStart;
    public Boolean mSelfRegistered;

    public AbstractParticipantDTO() {
    }

    @Override
    public void saveToSoapObject(SoapObject aSoapObject) {
        super.saveToSoapObject(aSoapObject);

        // save name
        if (mName != null) {
            aSoapObject.addProperty("name", mName);
        }

        // save email
        if (mEmail != null) {
            aSoapObject.addProperty("email", mEmail);
        }

        // save phone
        if (mPhone != null) {
            aSoapObject.addProperty("phone", mPhone);
        }

        // save color
        if (mColor != null) {
            aSoapObject.addProperty("color", mColor);
        }

        // save profileId
        if (mProfileId != null) {
            // Nested element named "profileId" with an empty namespace, which load finds by
            // element name when the property itself has none.
            SoapObject mProfileIdSoapObject = new SoapObject("", "profileId");
            mProfileId.saveToSoapObject(mProfileIdSoapObject);
            aSoapObject.addSoapObject(mProfileIdSoapObject);
        }

        // save roles
        for (ConferenceRoleType value : mRoles) {
            // Only the wrapper is checked, so a wrapper whose constant is null still writes the
            // text "null"; roles [MODERATOR, SPEAKER] give two properties both named "roles".
            if (value != null) {
                aSoapObject.addProperty("roles", value.saveToString());
            }
        }

        // save mediaState
        if (mMediaState != null) {
            aSoapObject.addProperty("mediaState", mMediaState.saveToString());
        }

        // save customPermissions
        if (mCustomPermissions != null) {
            // The wrapper element is written even for an empty map, giving an empty
            // customPermissions element, and Hashtable iteration order decides the order of
            // entries.
            SoapObject mCustomPermissionsSoapObject = new SoapObject("", "customPermissions");
            for (Map.Entry<ConferencePermissionType, Boolean> item : mCustomPermissions.entrySet()) {
                SoapObject entry = new SoapObject("", "entry");
                ConferencePermissionType key = item.getKey();
                Boolean value = item.getValue();
                if (key != null) {
                    // The key travels as the permission's constant name and the value as a
                    // Boolean, for example key UPLOAD_DOCUMENT with value true.
                    entry.addProperty("key", key.saveToString());
                }
                if (value != null) {
                    entry.addProperty("value", value);
                }
                mCustomPermissionsSoapObject.addSoapObject(entry);
            }
            aSoapObject.addSoapObject(mCustomPermissionsSoapObject);
        }

        // save notifyBySms
        if (mNotifyBySms != null) {
            // Added as a Boolean object; load reads its text back with Boolean.parseBoolean.
            aSoapObject.addProperty("notifyBySms", mNotifyBySms);
        }

        // save dialAtStart
        if (mDialAtStart != null) {
            aSoapObject.addProperty("dialAtStart", mDialAtStart);
        }

        // save selfRegistered
        if (mSelfRegistered != null) {
            aSoapObject.addProperty("selfRegistered", mSelfRegistered);
        }

    }

    @Override
    public void loadFromSoapObject(SoapObject aSoapObject) {
        super.loadFromSoapObject(aSoapObject);

        // The same PropertyInfo is refilled for each index, so its value and name are copied out
        // before the next call overwrites them.
        PropertyInfo info = new PropertyInfo();
        int count = aSoapObject.getPropertyCount();
        for (int i = 0; i < count; i++) {
            aSoapObject.getPropertyInfo(i, info);
            Object val = info.getValue();
            String name = info.name;
            // Unnamed nested objects are identified by their element name, which is how profileId
            // and customPermissions elements are matched.
            if ((name == null) && (val instanceof SoapObject)) {
                name = ((SoapObject) val).getName();
            }

            if ("name".equals(name)) {
                // A nested object where text is expected gives an empty string, not null.
                if (!(val instanceof SoapObject)) {
                    mName = String.valueOf(val.toString());

                } else {
                    mName = "";
                }

            }
            if ("email".equals(name)) {
                if (!(val instanceof SoapObject)) {
                    mEmail = String.valueOf(val.toString());

                } else {
                    mEmail = "";
                }

            }
            if ("phone".equals(name)) {
                if (!(val instanceof SoapObject)) {
                    mPhone = String.valueOf(val.toString());

                } else {
                    mPhone = "";
                }

            }
            if ("color".equals(name)) {
                if (!(val instanceof SoapObject)) {
                    mColor = String.valueOf(val.toString());

                } else {
                    mColor = "";
                }

            }
            if ("profileId".equals(name)) {
                // createSoapObject supplies the instance and its own loadFromSoapObject fills it;
                // a repeated profileId replaces the earlier one.
                ProfileId tProfileId = createSoapObject(ProfileId.class, (SoapObject) val);
                tProfileId.loadFromSoapObject((SoapObject) val);
                mProfileId = tProfileId;
            }
            if ("roles".equals(name)) {
                // Each "roles" property appends one wrapper; an unknown role name appends a
                // wrapper holding null instead of being skipped.
                ConferenceRoleType tRoles = new ConferenceRoleType();
                tRoles.loadFromString(val.toString());
                mRoles.add(tRoles);
            }
            if ("mediaState".equals(name)) {
                MediaState tMediaState = new MediaState();
                tMediaState.loadFromString(val.toString());
                mMediaState = tMediaState;
            }
            if ("customPermissions".equals(name)) {
                PropertyInfo customPermissionsInfo = new PropertyInfo();
                // The value must be a nested object; properties inside it other than "entry" are
                // ignored.
                SoapObject customPermissionsObject = (SoapObject) val;
                for (int j = 0; j < customPermissionsObject.getPropertyCount(); j++) {
                    customPermissionsObject.getPropertyInfo(j, customPermissionsInfo);
                    String itemName = customPermissionsInfo.name;
                    if ((itemName == null) && (customPermissionsInfo.getValue() instanceof SoapObject)) {
                        itemName = ((SoapObject) customPermissionsInfo.getValue()).getName();
                    }
                    if ("entry".equals(itemName)) {
                        SoapObject entry = (SoapObject) customPermissionsInfo.getValue();
                        PropertyInfo entryInfo = new PropertyInfo();
                        // Declared per entry, so a key from one entry never pairs with a value
                        // from another.
                        ConferencePermissionType key = null;
                        Boolean value = null;
                        for (int k = 0; k < entry.getPropertyCount(); k++) {
                            entry.getPropertyInfo(k, entryInfo);
                            Object entryVal = entryInfo.getValue();
                            String entryName = entryInfo.name;
                            if ((entryName == null) && (entryVal instanceof SoapObject)) {
                                entryName = ((SoapObject) entryVal).getName();
                            }
                            if ("key".equals(entryName)) {
                                // An unknown permission name still yields a non-null wrapper, so
                                // the entry is kept under a key whose constant is null.
                                key = new ConferencePermissionType();
                                key.loadFromString(entryVal.toString());
                            }
                            if ("value".equals(entryName)) {
                                try {
                                    // parseBoolean gives true only for "true" in any letter case;
                                    // "yes" or "1" gives false.
                                    value = Boolean.parseBoolean(entryVal.toString());
                                } catch (java.lang.NumberFormatException e) {
                                    value = false;
                                }
                            }
                        }
                        // Entries lacking a key or a value are dropped; the map is not cleared first.
                        if (key != null && value != null) {
                            // put replaces an earlier value for the same permission, so with two
                            // RECORD_ACCESS entries the later one wins.
                            mCustomPermissions.put(key, value);
                        }
                    }
                }
            }
            if ("notifyBySms".equals(name)) {
                try {
                    // As with map values, "TRUE" loads as true and anything else as false.
                    mNotifyBySms = Boolean.parseBoolean(val.toString());
                } catch (java.lang.NumberFormatException e) {
                    mNotifyBySms = false;
                }

            }
            if ("dialAtStart".equals(name)) {
                try {
                    mDialAtStart = Boolean.parseBoolean(val.toString());
                } catch (java.lang.NumberFormatException e) {
                    mDialAtStart = false;
                }

            }
            if ("selfRegistered".equals(name)) {
                try {
                    mSelfRegistered = Boolean.parseBoolean(val.toString());
                } catch (java.lang.NumberFormatException e) {
                    mSelfRegistered = false;
                }

            }

        }

    }

}
