/*
 * Extends IvcsDTO with a string-to-string map and a string id and copies both to and from a ksoap2
 * SoapObject. The map is written as a "text" element holding one "entry" child per pair, and each
 * child has "key" and "value" properties. For example, {"a":"b"} becomes text, then entry, then
 * key=a and value=b. The id is a plain "id" property. Loading walks these three levels of nesting
 * and adds the pairs it finds into the existing mText map.
 */
package su.nornetia.meeting.soap.login.dto;

import java.util.Hashtable;
import java.util.Map;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class ClientBroadcastNotificationDTO extends IvcsDTO {

    public Map<String,String> mText;
    public String mId;

    /**
     * Only this constructor creates a map. Loading calls put on mText, so an object built with a
     * null map cannot load "text".
     */
    public ClientBroadcastNotificationDTO() {
        mText = new Hashtable<String,String>();
    }

    /**
     * The map passed in is stored as given, so later changes to it show up in this object.
     */
    public ClientBroadcastNotificationDTO(Map<String,String> aText, String aId) {
        this.mText = aText;
        this.mId = aId;
    }

    @Override
    public void saveToSoapObject(SoapObject soapObject) {
        super.saveToSoapObject(soapObject);
        // An empty map still writes an empty "text" element, while a null map writes none.
        if (mText != null) {
            SoapObject textSoapObject = new SoapObject("", "text");
            for (Map.Entry<String,String> textEntry : mText.entrySet()) {
                SoapObject entrySoapObject = new SoapObject("", "entry");
                String key = textEntry.getKey();
                String value = textEntry.getValue();
                // A null key or value is left out of its entry, so that entry holds only the other
                // property. Loading would then drop that pair.
                if (key != null) {
                    entrySoapObject.addProperty("key", key);
                }
                if (value != null) {
                    entrySoapObject.addProperty("value", value);
                }
                textSoapObject.addSoapObject(entrySoapObject);
            }
            soapObject.addSoapObject(textSoapObject);
        }
        if (mId != null) {
            soapObject.addProperty("id", mId);
        }
    }

    @Override
    public void loadFromSoapObject(SoapObject soapObject) {
        super.loadFromSoapObject(soapObject);
        PropertyInfo propertyInfo = new PropertyInfo();
        for (int i = 0, n = soapObject.getPropertyCount(); i < n; i++) {
            soapObject.getPropertyInfo(i, propertyInfo);
            Object value = propertyInfo.getValue();
            String name = propertyInfo.name;
            if (name == null && value instanceof SoapObject) {
                name = ((SoapObject) value).getName();
            }
            if ("text".equals(name)) {
                SoapObject textSoapObject = (SoapObject) value;
                PropertyInfo textPropertyInfo = new PropertyInfo();
                // Each child of "text" is checked by name, and only "entry" children are read.
                for (int j = 0, m = textSoapObject.getPropertyCount(); j < m; j++) {
                    textSoapObject.getPropertyInfo(j, textPropertyInfo);
                    String entryName = textPropertyInfo.name;
                    if (entryName == null) {
                        entryName = ((SoapObject) textPropertyInfo.getValue()).getName();
                    }
                    if ("entry".equals(entryName)) {
                        SoapObject entrySoapObject = (SoapObject) textPropertyInfo.getValue();
                        String entryKey = null;
                        String entryValue = null;
                        PropertyInfo entrPropertyInfo = new PropertyInfo();
                        // The key and value are found by name, so their order inside an entry does
                        // not matter. If a tag repeats, the last value wins.
                        for (int k = 0, l = entrySoapObject.getPropertyCount(); k < l; k++) {
                            entrySoapObject.getPropertyInfo(k, entrPropertyInfo);
                            Object entryValue1 = entrPropertyInfo.getValue();
                            String entryName1 = entrPropertyInfo.name;
                            if (entryName1 == null && entryValue1 instanceof SoapObject) {
                                entryName1 = ((SoapObject) entryValue1).getName();
                            }
                            if ("key".equals(entryName1)) {
                                // A key or value that arrives as a nested SoapObject becomes the
                                // empty string.
                                if (!(entryValue1 instanceof SoapObject)) {
                                    entryKey = String.valueOf(entryValue1.toString());
                                } else {
                                    entryKey = "";
                                }
                            }
                            if ("value".equals(entryName1)) {
                                if (!(entryValue1 instanceof SoapObject)) {
                                    entryValue = String.valueOf(entryValue1.toString());
                                } else {
                                    entryValue = "";
                                }
                            }
                        }
                        // A pair is stored only when both parts were found. Hashtable rejects null
                        // keys and values, and an entry with only a key, for example, is skipped.
                        // A repeated key overwrites the earlier value.
                        if ((entryKey != null)&&(entryValue != null)) {
                            // Pairs are added to any that are already in the map, so loading twice
                            // merges the results rather than replacing them.
                            mText.put(entryKey,entryValue);
                        }
                    }
                }
            }
            if ("id".equals(name)) {
                // An id sent as a nested SoapObject is stored as the empty string.
                if (!(value instanceof SoapObject)) {
                    this.mId = String.valueOf(value.toString());
                } else {
                    this.mId = "";
                }
            }
        }
    }

}
