/*
 * Holds a user's client settings (three maps, a list of ICE servers and an admin flag) and
 * converts them to and from a ksoap2 element tree. Saving writes the base class's content first,
 * then one wrapper element per non-null map with an "entry" child for each mapping, then one
 * "iceServers" child per non-null server, then the flag when it is set. Loading walks the
 * top-level children once, matching each by name, and adds what it finds to the existing maps and
 * list. Both methods use the same element names, so a saved object can be loaded back.
 */
package su.nornetia.meeting.soap.login.dto;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * Client settings of the user session. Maps are sent as an element holding one "entry" per
 * mapping, each with a "key" and a "value".
 */
public class ClientSettingsDTO extends IvcsDTO {

    /**
     * Hashtable refuses null keys and values, so the load code only puts pairs where both were
     * found.
     */
    public Map<LayoutPreference, ClientLayoutMode> mClientLayouts = new Hashtable<>();
    public Map<SystemSettingsConstants, String> mSettings = new Hashtable<>();
    public Map<String, Pair> mMediaServerAddressMap = new Hashtable<>();
    public List<IceServerDTO> mIceServers = new ArrayList<IceServerDTO>();
    /**
     * Null means unknown: the flag is then left out of the saved message, and it stays null after
     * loading if no "hasAdminAccess" child arrives.
     */
    public Boolean mHasAdminAccess;

    public ClientSettingsDTO() {
    }

    @Override
    public void saveToSoapObject(SoapObject aSoapObject) {
        super.saveToSoapObject(aSoapObject);

        // save clientLayouts
        if (mClientLayouts != null) {
            // A non-null but empty map still writes an empty "clientLayouts" element. Entries
            // follow the Hashtable's iteration order, which need not be the insertion order.
            SoapObject mClientLayoutsSoapObject = new SoapObject("", "clientLayouts");
            for (Map.Entry<LayoutPreference, ClientLayoutMode> item : mClientLayouts.entrySet()) {
                SoapObject entry = new SoapObject("", "entry");
                LayoutPreference key = item.getKey();
                ClientLayoutMode value = item.getValue();
                // A null key or value only leaves that child out; the entry itself is still added.
                if (key != null) {
                    entry.addProperty("key", key.saveToString());
                }
                if (value != null) {
                    entry.addProperty("value", value.saveToString());
                }
                mClientLayoutsSoapObject.addSoapObject(entry);
            }
            aSoapObject.addSoapObject(mClientLayoutsSoapObject);
        }

        // save settings
        if (mSettings != null) {
            // Keys are written as the constant's saveToString text, and values as the stored
            // string unchanged.
            SoapObject mSettingsSoapObject = new SoapObject("", "settings");
            for (Map.Entry<SystemSettingsConstants, String> item : mSettings.entrySet()) {
                SoapObject entry = new SoapObject("", "entry");
                SystemSettingsConstants key = item.getKey();
                String value = item.getValue();
                if (key != null) {
                    entry.addProperty("key", key.saveToString());
                }
                if (value != null) {
                    entry.addProperty("value", value);
                }
                mSettingsSoapObject.addSoapObject(entry);
            }
            aSoapObject.addSoapObject(mSettingsSoapObject);
        }

        // save mediaServerAddressMap
        if (mMediaServerAddressMap != null) {
            // Keys go out as plain text, while each Pair value is written as a nested "value"
            // element filled by the Pair itself.
            SoapObject mMediaServerAddressMapSoapObject = new SoapObject("", "mediaServerAddressMap");
            for (Map.Entry<String, Pair> item : mMediaServerAddressMap.entrySet()) {
                SoapObject entry = new SoapObject("", "entry");
                String key = item.getKey();
                Pair value = item.getValue();
                if (key != null) {
                    entry.addProperty("key", key);
                }
                if (value != null) {
                    SoapObject valueObject = new SoapObject("", "value");
                    value.saveToSoapObject(valueObject);
                    entry.addSoapObject(valueObject);
                }
                mMediaServerAddressMapSoapObject.addSoapObject(entry);
            }
            aSoapObject.addSoapObject(mMediaServerAddressMapSoapObject);
        }

        // save iceServers
        for (IceServerDTO value : mIceServers) {
            if (value != null) {
                SoapObject mIceServersSoapObject = new SoapObject("", "iceServers");
                value.saveToSoapObject(mIceServersSoapObject);
                aSoapObject.addSoapObject(mIceServersSoapObject);
            }
        }

        // save hasAdminAccess
        if (mHasAdminAccess != null) {
            // The Boolean is added as a property value; the loader reads it back from its text
            // form.
            aSoapObject.addProperty("hasAdminAccess", mHasAdminAccess);
        }

    }

    @Override
    public void loadFromSoapObject(SoapObject aSoapObject) {
        super.loadFromSoapObject(aSoapObject);

        PropertyInfo info = new PropertyInfo();
        // Each branch below is a separate if, so a child whose name matches none of them is simply
        // skipped.
        int count = aSoapObject.getPropertyCount();
        for (int i = 0; i < count; i++) {
            aSoapObject.getPropertyInfo(i, info);
            Object val = info.getValue();
            String name = info.name;
            // A child with no property name is matched by its element name instead; the same
            // fallback is repeated inside each wrapper and each entry.
            if ((name == null) && (val instanceof SoapObject)) {
                name = ((SoapObject) val).getName();
            }

            if ("clientLayouts".equals(name)) {
                PropertyInfo clientLayoutsInfo = new PropertyInfo();
                // The cast assumes "clientLayouts" arrives as a nested element, as
                // saveToSoapObject writes it. Children other than "entry" are ignored.
                SoapObject clientLayoutsObject = (SoapObject) val;
                for (int j = 0; j < clientLayoutsObject.getPropertyCount(); j++) {
                    clientLayoutsObject.getPropertyInfo(j, clientLayoutsInfo);
                    String itemName = clientLayoutsInfo.name;
                    if ((itemName == null) && (clientLayoutsInfo.getValue() instanceof SoapObject)) {
                        itemName = ((SoapObject) clientLayoutsInfo.getValue()).getName();
                    }
                    if ("entry".equals(itemName)) {
                        SoapObject entry = (SoapObject) clientLayoutsInfo.getValue();
                        PropertyInfo entryInfo = new PropertyInfo();
                        LayoutPreference key = null;
                        ClientLayoutMode value = null;
                        // Key and value may come in either order; if either appears twice, the
                        // later child wins, because each match replaces the local variable.
                        for (int k = 0; k < entry.getPropertyCount(); k++) {
                            entry.getPropertyInfo(k, entryInfo);
                            Object entryVal = entryInfo.getValue();
                            String entryName = entryInfo.name;
                            if ((entryName == null) && (entryVal instanceof SoapObject)) {
                                entryName = ((SoapObject) entryVal).getName();
                            }
                            if ("key".equals(entryName)) {
                                key = new LayoutPreference();
                                // The text form is passed straight to loadFromString, matching the
                                // saveToString text written on save.
                                key.loadFromString(entryVal.toString());
                            }
                            if ("value".equals(entryName)) {
                                value = new ClientLayoutMode();
                                value.loadFromString(entryVal.toString());
                            }
                        }
                        // Entries lacking a key or a value are dropped; the map is not cleared first.
                        if (key != null && value != null) {
                            mClientLayouts.put(key, value);
                        }
                    }
                }
            }
            if ("settings".equals(name)) {
                PropertyInfo settingsInfo = new PropertyInfo();
                SoapObject settingsObject = (SoapObject) val;
                for (int j = 0; j < settingsObject.getPropertyCount(); j++) {
                    settingsObject.getPropertyInfo(j, settingsInfo);
                    String itemName = settingsInfo.name;
                    if ((itemName == null) && (settingsInfo.getValue() instanceof SoapObject)) {
                        itemName = ((SoapObject) settingsInfo.getValue()).getName();
                    }
                    if ("entry".equals(itemName)) {
                        SoapObject entry = (SoapObject) settingsInfo.getValue();
                        PropertyInfo entryInfo = new PropertyInfo();
                        SystemSettingsConstants key = null;
                        String value = null;
                        for (int k = 0; k < entry.getPropertyCount(); k++) {
                            entry.getPropertyInfo(k, entryInfo);
                            Object entryVal = entryInfo.getValue();
                            String entryName = entryInfo.name;
                            if ((entryName == null) && (entryVal instanceof SoapObject)) {
                                entryName = ((SoapObject) entryVal).getName();
                            }
                            if ("key".equals(entryName)) {
                                key = new SystemSettingsConstants();
                                key.loadFromString(entryVal.toString());
                            }
                            if ("value".equals(entryName)) {
                                // Setting values are kept as raw text with no conversion. A nested
                                // element where text is expected is read as an empty string, so
                                // the entry is still stored.
                                if (!(entryVal instanceof SoapObject)) {
                                    value = String.valueOf(entryVal.toString());

                                } else {
                                    value = "";
                                }
                            }
                        }
                        // Entries lacking a key or a value are dropped; the map is not cleared first.
                        if (key != null && value != null) {
                            mSettings.put(key, value);
                        }
                    }
                }
            }
            if ("mediaServerAddressMap".equals(name)) {
                PropertyInfo mediaServerAddressMapInfo = new PropertyInfo();
                SoapObject mediaServerAddressMapObject = (SoapObject) val;
                for (int j = 0; j < mediaServerAddressMapObject.getPropertyCount(); j++) {
                    mediaServerAddressMapObject.getPropertyInfo(j, mediaServerAddressMapInfo);
                    String itemName = mediaServerAddressMapInfo.name;
                    if ((itemName == null) && (mediaServerAddressMapInfo.getValue() instanceof SoapObject)) {
                        itemName = ((SoapObject) mediaServerAddressMapInfo.getValue()).getName();
                    }
                    if ("entry".equals(itemName)) {
                        SoapObject entry = (SoapObject) mediaServerAddressMapInfo.getValue();
                        PropertyInfo entryInfo = new PropertyInfo();
                        String key = null;
                        Pair value = null;
                        for (int k = 0; k < entry.getPropertyCount(); k++) {
                            entry.getPropertyInfo(k, entryInfo);
                            Object entryVal = entryInfo.getValue();
                            String entryName = entryInfo.name;
                            if ((entryName == null) && (entryVal instanceof SoapObject)) {
                                entryName = ((SoapObject) entryVal).getName();
                            }
                            if ("key".equals(entryName)) {
                                // As with setting values, nested content where the key text is
                                // expected gives the key "", which still counts as present.
                                if (!(entryVal instanceof SoapObject)) {
                                    key = String.valueOf(entryVal.toString());

                                } else {
                                    key = "";
                                }
                            }
                            if ("value".equals(entryName)) {
                                // The cast assumes the value is a nested element, matching the
                                // Pair written on save. The instance is made by createSoapObject
                                // and then filled from that same element.
                                value = createSoapObject(Pair.class, (SoapObject) entryVal);
                                value.loadFromSoapObject((SoapObject) entryVal);
                            }
                        }
                        // Entries lacking a key or a value are dropped; the map is not cleared first.
                        if (key != null && value != null) {
                            // Keys are strings, so a repeated key replaces the earlier pair:
                            // entries "a" with P1 then "a" with P2 leave only P2.
                            mMediaServerAddressMap.put(key, value);
                        }
                    }
                }
            }
            if ("iceServers".equals(name)) {
                // Each "iceServers" child becomes one new server appended in message order. The
                // list is not cleared, so loading twice keeps the first set too.
                IceServerDTO tIceServers = createSoapObject(IceServerDTO.class, (SoapObject) val);
                tIceServers.loadFromSoapObject((SoapObject) val);
                mIceServers.add(tIceServers);
            }
            if ("hasAdminAccess".equals(name)) {
                try {
                    // Only "true", ignoring case, gives true; "1", "yes" or "TRUE " with a
                    // trailing space give false.
                    mHasAdminAccess = Boolean.parseBoolean(val.toString());
                } catch (java.lang.NumberFormatException e) {
                    mHasAdminAccess = false;
                }

            }

        }

    }

}
