/*
 * SOAP fault detail for an access-control failure, holding a text message and a reason code. It
 * extends ComplexSoapObject rather than any Throwable type, so it is data read from or written to
 * a SoapObject, not something thrown. Both fields are plain properties. The reason travels as its
 * enum constant name through IvcsAccessControlFaultReason.
 */
package su.nornetia.meeting.soap.newMobileApp.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class IvcsAccessControlException extends ComplexSoapObject {

    public String mDetailMessage;
    public IvcsAccessControlFaultReason mReason;

    public IvcsAccessControlException() {
    }

    public IvcsAccessControlException(String mDetailMessage, IvcsAccessControlFaultReason mReason) {
        this.mDetailMessage = mDetailMessage;
        this.mReason = mReason;
    }

    @Override
    public void saveToSoapObject(SoapObject parent) {
        super.saveToSoapObject(parent);
        if (mDetailMessage != null) {
            parent.addProperty("detailMessage", mDetailMessage);
        }
        if (mReason != null) {
            // A reason whose value is unset is written as the text "null".
            parent.addProperty("reason", mReason.saveToString());
        }
    }

    @Override
    public void loadFromSoapObject(SoapObject parent) {
        super.loadFromSoapObject(parent);
        PropertyInfo info = new PropertyInfo();

        for (int i = 0, count = parent.getPropertyCount(); i < count; ++i) {
            parent.getPropertyInfo(i, info);
            Object value = info.getValue();
            String propertyName = info.name;
            if (propertyName == null && value instanceof SoapObject) {
                propertyName = ((SoapObject) value).getName();
            }

            if ("detailMessage".equals(propertyName)) {
                // A nested SoapObject in place of text is stored as an empty string; any other
                // value keeps its string form.
                mDetailMessage = (value instanceof SoapObject) ? "" : String.valueOf(value.toString());
            }
            if ("reason".equals(propertyName)) {
                // A new reason object is always created, so an unknown code yields a non-null
                // reason whose value is null, not a null field.
                IvcsAccessControlFaultReason object = new IvcsAccessControlFaultReason();
                object.loadFromString(value.toString());
                mReason = object;
            }

        }
    }
}
