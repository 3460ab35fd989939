/*
 * Fault payload carrying a LoginFailedFaultReason and a message text. The reason is sent as its
 * constant name through saveToString and rebuilt from text with loadFromString, while the message
 * is a plain string property. Both are written only when set, and each is read by name from the
 * properties of the incoming SoapObject.
 */
package su.nornetia.meeting.soap.login.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class LoginFailedException extends ComplexSoapObject {

    public LoginFailedFaultReason mReason;
    public String mMessage;

    public LoginFailedException() {

    }
    public LoginFailedException(LoginFailedFaultReason reason, String message) {

        this.mReason = reason;
        this.mMessage = message;
    }

    @Override public void saveToSoapObject(SoapObject soapObject) {

        super.saveToSoapObject(soapObject);

        // A reason object whose value is null is still written, as the text null.
        if(mReason != null)
            soapObject.addProperty("reason", mReason.saveToString());
        if(mMessage != null)
            soapObject.addProperty("message", mMessage);
    }

    @Override public void loadFromSoapObject(SoapObject soapObject) {

        super.loadFromSoapObject(soapObject);

        PropertyInfo propertyInfo = new PropertyInfo();
        int propertyCount = soapObject.getPropertyCount();
        for(int i = 0; i < propertyCount; ++i) {

            soapObject.getPropertyInfo(i, propertyInfo);
            Object object = propertyInfo.getValue();
            String propertyName = propertyInfo.name;
            if(propertyName == null && object instanceof SoapObject)
                propertyName = ((SoapObject)object).getName();

            if("reason".equals(propertyName)) {
                // A fresh reason object is built for every reason property, so unrecognised text
                // gives a non-null mReason whose mValue is null. For example, ACCOUNT_LOCKED maps
                // to that constant, but account_locked maps to null.
                LoginFailedFaultReason objectOfSoapObject = new LoginFailedFaultReason();
                objectOfSoapObject.loadFromString(object.toString()); mReason = objectOfSoapObject;
            }
            if("message".equals(propertyName)) {
                if(!(object instanceof SoapObject)) mMessage = String.valueOf(object.toString());
                else mMessage = new String();
            }
        }
    }
}
