/*
 * Holds a detail message and a fault reason, and converts both to and from a SoapObject. The
 * reason travels as a plain string made by IvcsAccessControlFaultReason.saveToString and is parsed
 * back through loadFromString. An unknown reason name therefore loads as a reason object whose
 * value is null.
 */
package su.nornetia.meeting.soap.chat.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class IvcsAccessControlException extends ComplexSoapObject {
    public String mDetailMessage;
    public IvcsAccessControlFaultReason mReason;


    /* Constructors */
    public IvcsAccessControlException() {
        super();
    }

    public IvcsAccessControlException(String detailMessage, IvcsAccessControlFaultReason reason) {
        mDetailMessage = detailMessage;
        mReason = reason;
    }


    /* Save and load */
    @Override
    public void saveToSoapObject(SoapObject object) {
        super.saveToSoapObject(object);
        if (mDetailMessage != null) {
            object.addProperty("detailMessage", mDetailMessage);
        }
        if (mReason != null) {
            // The reason is written as its constant name, for example INSUFFICIENT_RIGHTS, not as
            // a nested element.
            object.addProperty("reason", mReason.saveToString());
        }

    }

    @Override
    public void loadFromSoapObject(SoapObject object) {
        super.loadFromSoapObject(object);
        PropertyInfo propertyInfo = new PropertyInfo();
        for (int i = 0, propertyCount = object.getPropertyCount(); i < propertyCount; i++) {
            object.getPropertyInfo(i, propertyInfo);
            Object value = propertyInfo.getValue();
            String name = propertyInfo.name;
            if (name == null && value instanceof SoapObject) {
                name = ((SoapObject) value).getName();
            }
            if ("detailMessage".equals(name)) {
                if (!(value instanceof SoapObject)) {
                    // A nested SoapObject under this name gives an empty message instead of its
                    // text.
                    mDetailMessage = String.valueOf(value.toString());
                } else {
                    mDetailMessage = "";
                }
            }
            if ("reason".equals(name)) {
                // A new reason object is created each time this name is seen, so mReason becomes
                // non-null even when the text matches no constant.
                IvcsAccessControlFaultReason property = new IvcsAccessControlFaultReason();
                property.loadFromString(value.toString());
                mReason = property;
            }
        }
    }
}
