/*
 * Describes one contact entry (a kind, its text and a privacy setting) and maps it to and from
 * SOAP properties on top of what IvcsDTO contributes. The kind and the privacy setting are written
 * as text through their own saveToString and rebuilt on load through loadFromString, while the
 * content is a plain string. Each field is left out when null and is matched by property name when
 * read.
 */
package su.nornetia.meeting.soap.user.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class ContactInfoDTO extends IvcsDTO {

    public ContactInfoDTO() {

    }

    public ContactInfoDTO(ContactInfoType type, String content, Privacy privacySetting) {
        mType = type;
        mContent = content;
        mPrivacySetting = privacySetting;
    }

    public ContactInfoType mType;

    public String mContent;

    public Privacy mPrivacySetting;

    /**
     * Calling super first places the inherited content ahead of these three properties in the
     * written object.
     */
    @Override
    public void saveToSoapObject(SoapObject soapObject) {
        super.saveToSoapObject(soapObject);
        // A non-null mType whose value is null is still written, as the text "null".
        if (mType != null)
            soapObject.addProperty("type", mType.saveToString());
        if (mContent != null)
            soapObject.addProperty("content", mContent);
        if (mPrivacySetting != null)
            soapObject.addProperty("privacySetting", mPrivacySetting.saveToString());
    }

    @Override
    public void loadFromSoapObject(SoapObject soapObject) {
        super.loadFromSoapObject(soapObject);
        PropertyInfo info = new PropertyInfo();
        int _count = soapObject.getPropertyCount();
        for (int _i = 0; _i < _count; _i++) {
            soapObject.getPropertyInfo(_i, info);
            Object _value = info.getValue();
            String name = info.name;
            if (name == null && _value instanceof SoapObject)
                name = ((SoapObject) _value).getName();

            // Type text outside the known constants, such as "FAX", still sets mType, but to a
            // wrapper whose value is null.
            if ("type".equals(name)) {
                ContactInfoType _obj = new ContactInfoType();
                _obj.loadFromString(_value.toString());
                mType = _obj;
            }
            if ("content".equals(name)) {
                if (!(_value instanceof SoapObject))
                    mContent = String.valueOf(_value.toString());
                else
                    mContent = "";

            }
            if ("privacySetting".equals(name)) {
                Privacy _obj = new Privacy();
                _obj.loadFromString(_value.toString());
                mPrivacySetting = _obj;
            }
        }
    }
}
