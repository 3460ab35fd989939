/*
 * Fault payload with a detail message and an IvcsAccessControlFaultReason, both written as simple
 * properties of a ksoap2 SoapObject. The reason travels as its constant name through saveToString
 * and loadFromString. After the superclass has read its part, load scans every property: it sets
 * the message from "detailMessage" and builds a new reason object from "reason".
 */
package su.nornetia.meeting.soap.contact.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class IvcsAccessControlException extends ComplexSoapObject {

    public String mDetailMessage;
    public IvcsAccessControlFaultReason mReason;


    public IvcsAccessControlException() {
    }

    public IvcsAccessControlException(String aDetailMessage, IvcsAccessControlFaultReason aReason) {
        super();
        mDetailMessage = aDetailMessage;
        mReason = aReason;
    }

    @Override
    public void saveToSoapObject(SoapObject aSoapObject) {
        super.saveToSoapObject(aSoapObject);

        // Each field is written only when it is non-null, so a missing message or reason produces
        // no property.
        if (null != mDetailMessage) {
            aSoapObject.addProperty("detailMessage", mDetailMessage);
        }

        if (null != mReason) {
            // A reason whose mValue is null is still written, as the text "null", and loading
            // turns that text back into a null mValue.
            aSoapObject.addProperty("reason", mReason.saveToString());
        }

    }

    @Override
    public void loadFromSoapObject(SoapObject aSoapObject) {
        super.loadFromSoapObject(aSoapObject);

        PropertyInfo aPropertyInfo = new PropertyInfo();
        int aPropertyCount = aSoapObject.getPropertyCount();
        String aName;
        Object aPropertyValue;
        for (int i = 0; i < aPropertyCount; i++) {
            aSoapObject.getPropertyInfo(i, aPropertyInfo);
            aPropertyValue = aPropertyInfo.getValue();
            aName = aPropertyInfo.name;
            if (null == aName && aPropertyValue instanceof SoapObject) {
                aName = ((SoapObject) aPropertyValue).getName();
            }
            if ("detailMessage".equals(aName)) {
                if (!(aPropertyValue instanceof SoapObject)) {
                    mDetailMessage = String.valueOf(aPropertyValue.toString());
                } else {
                    // A nested element under "detailMessage" is read as the empty string instead
                    // of as its text.
                    mDetailMessage = "";
                }
            }
            if ("reason".equals(aName)) {
                // An unrecognised reason text still yields a non-null mReason, but its mValue is
                // null.
                IvcsAccessControlFaultReason aReason = new IvcsAccessControlFaultReason();
                aReason.loadFromString(aPropertyValue.toString());
                mReason = aReason;
            }
        }

    }

}
