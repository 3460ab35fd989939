/*
 * One contact entry made of a type, content and privacy. Saving appends each non-null field as a
 * text property in that order, with the two wrappers turned into text by saveToString. Loading
 * walks the received properties, picks them by name and rebuilds the wrappers from text through
 * loadFromString, so a property that is absent leaves its field untouched.
 */
package su.nornetia.meeting.soap.login.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class ContactInfoDTO extends IvcsDTO {

    public ContactInfoType mType;
    public String mContent;
    public Privacy mPrivacySetting;

    public ContactInfoDTO() {
    }

    public ContactInfoDTO(ContactInfoType mType, String mContent, Privacy mPrivacySetting) {
        this.mType = mType;
        this.mContent = mContent;
        this.mPrivacySetting = mPrivacySetting;
    }

    @Override
    public void saveToSoapObject(SoapObject soapObject) {
        super.saveToSoapObject(soapObject);
        if (mType != null) {
            soapObject.addProperty("type", mType.saveToString());
        }
        if (mContent != null) {
            soapObject.addProperty("content", mContent);
        }
        if (mPrivacySetting != null) {
            soapObject.addProperty("privacySetting", mPrivacySetting.saveToString());
        }
    }

    @Override
    public void loadFromSoapObject(SoapObject soapObject) {
        super.loadFromSoapObject(soapObject);
        String tagName;
        SoapObject tagObject;
        Object object;
        PropertyInfo inPropertyInfo = new PropertyInfo();
        // Properties are examined in order, so with two content properties the later one
        // overwrites the earlier.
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
            if ("type".equals(tagName)) {
                ContactInfoType type = new ContactInfoType();
                // ContactInfoType turns unknown text into a null value. So "phone" or "null" gives
                // a wrapper with no constant, while "EMAIL" gives EMAIL.
                type.loadFromString(object.toString());
                mType = type;
            }
            if ("content".equals(tagName)) {
                // If content arrives as a nested element instead of text, mContent is set to an
                // empty string.
                if (!(object instanceof SoapObject)) {
                    mContent = String.valueOf(object.toString());
                } else {
                    mContent = "";
                }
            }
            if ("privacySetting".equals(tagName)) {
                Privacy setting = new Privacy();
                setting.loadFromString(object.toString());
                mPrivacySetting = setting;
            }
        }
    }
}
