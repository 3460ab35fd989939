/*
 * Carries a single hand-raised flag as an isHandUp property. Saving adds it after the
 * ComplexSoapObject part, and only when the flag is set. Loading scans the properties and parses
 * the isHandUp text into a Boolean.
 */
package su.nornetia.meeting.soap.conference.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class DoHandUp extends ComplexSoapObject {

    public Boolean mIsHandUp;

    public DoHandUp() {
    }

    public DoHandUp(Boolean isHandUp) {
        mIsHandUp = isHandUp;
    }

    @Override
    public void saveToSoapObject(SoapObject soapObject) {
        super.saveToSoapObject(soapObject);
        // A null flag writes no property, so loading that output leaves mIsHandUp null rather than
        // false.
        if (mIsHandUp != null) {
            soapObject.addProperty("isHandUp", mIsHandUp);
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
            if ("isHandUp".equals(tagName)) {
                try {
                    // parseBoolean gives true only for the text true in any case, so "TRUE" gives
                    // true and "1" gives false. A repeated tag overwrites the earlier value.
                    mIsHandUp = Boolean.parseBoolean(object.toString());
                } catch (NumberFormatException e) {
                    mIsHandUp = false;
                }
            }
        }
    }
}
