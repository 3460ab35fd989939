/*
 * Models a change-password failure as a reason plus a message exchanged over SOAP. The reason is
 * written through its own saveToString and rebuilt on load with loadFromString, so unrecognised
 * reason text arrives as a reason object whose value is null. The message is a plain string
 * property. Properties are matched by name in the order received, so a repeated name overwrites
 * the earlier value.
 */
package su.nornetia.meeting.soap.user.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class ChangePasswordException extends ComplexSoapObject {

    public ChangePasswordException(){

    }

    public ChangePasswordException(ChangePasswordFaultReason reason, String message) {
        mReason = reason;
        mMessage = message;
    }

    public ChangePasswordFaultReason mReason;

    public String mMessage;

    @Override
    public void saveToSoapObject(SoapObject soapObject) {
        super.saveToSoapObject(soapObject);
        if (mReason != null)
            soapObject.addProperty("reason", mReason.saveToString());
        if (mMessage != null)
            soapObject.addProperty("message", mMessage);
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

            if ("reason".equals(name)) {
                // A new wrapper is built for each reason element; for example, the text
                // "FORBIDDEN" yields FORBIDDEN, while "forbidden" yields a null value.
                ChangePasswordFaultReason _obj = new ChangePasswordFaultReason();
                _obj.loadFromString(_value.toString());
                mReason = _obj;
            }
            if ("message".equals(name)) {
                if (!(_value instanceof SoapObject))
                    mMessage = String.valueOf(_value.toString());
                else
                    mMessage = "";

            }
        }
    }
}
