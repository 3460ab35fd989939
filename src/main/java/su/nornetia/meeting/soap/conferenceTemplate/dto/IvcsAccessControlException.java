/*
 * Holds the detail message and reason of an access-control fault as a SOAP data object. Absent
 * fields are omitted when saving and left unchanged when loading.
 */
package su.nornetia.meeting.soap.conferenceTemplate.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class IvcsAccessControlException extends ComplexSoapObject
{
    public String mDetailMessage;
    public IvcsAccessControlFaultReason mReason;

    public IvcsAccessControlException()
    {
    }

    public IvcsAccessControlException(String detailMessage, IvcsAccessControlFaultReason reason)
    {
        mDetailMessage = detailMessage;
        mReason = reason;
    }

    public void saveToSoapObject(SoapObject soapObject)
    {
        super.saveToSoapObject(soapObject);

        if (mDetailMessage != null) {
            soapObject.addProperty("detailMessage", mDetailMessage);
        }
        if (mReason != null) {
            // An instance with a null mValue writes "null", which loads back as a reason whose
            // mValue is null.
            soapObject.addProperty("reason", mReason.saveToString());
        }
    }

    public void loadFromSoapObject(SoapObject soapObject)
    {
        super.loadFromSoapObject(soapObject);

        PropertyInfo propertyInfo = new PropertyInfo();
        for (int index = 0, count = soapObject.getPropertyCount(); index < count; index++) {
            soapObject.getPropertyInfo(index, propertyInfo);
            Object propertyObject = propertyInfo.getValue();

            String t = propertyInfo.name;
            // The name falls back to a nested object's own name when PropertyInfo gives none.
            if (t == null && propertyObject instanceof SoapObject) {
                t = ((SoapObject) propertyObject).getName();
            }

            if ("detailMessage".equals(t)) {
                // A plain value becomes its text and a nested element becomes an empty string.
                if (propertyObject instanceof SoapObject == false) {
                    mDetailMessage = String.valueOf(propertyObject.toString());
                } else {
                    mDetailMessage = "";
                }
            }
            if ("reason".equals(t)) {
                // A fresh wrapper is set even for unknown reason text, so mReason is then non-null
                // with a null mValue.
                IvcsAccessControlFaultReason value = new IvcsAccessControlFaultReason();
                value.loadFromString(propertyObject.toString());
                mReason = value;
            }
        }
    }
}
