/*
 * Carries a new and an old password as a SOAP request body. saveToSoapObject writes each non-null
 * field as a named string property after the inherited step. loadFromSoapObject walks the received
 * properties and fills the field with the matching name. Property names it does not know are
 * ignored, and a field whose element arrives as a nested object becomes an empty string.
 */
package su.nornetia.meeting.soap.user.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class ChangePassword extends ComplexSoapObject {

    public ChangePassword() {

    }

    public ChangePassword(String newPassword, String oldPassword) {
        mNewPassword = newPassword;
        mOldPassword = oldPassword;
    }

    /**
     * Both fields are public and may stay null; a null field is left out of the written object
     * instead of being sent empty.
     */
    public String mNewPassword;
    public String mOldPassword;

    @Override
    public void saveToSoapObject(SoapObject soapObject) {
        super.saveToSoapObject(soapObject);
        if (mNewPassword != null)
            soapObject.addProperty("newPassword", mNewPassword);
        if (mOldPassword != null)
            soapObject.addProperty("oldPassword", mOldPassword);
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
            // An element without a property name takes the name of its nested object, so it can
            // still be matched by the checks below.
            if ((name == null) && (_value instanceof SoapObject))
                name = ((SoapObject) _value).getName();
            if ("newPassword".equals(name)) {
                if (!(_value instanceof SoapObject))
                    mNewPassword = String.valueOf(_value.toString());
                else
                    mNewPassword = "";

            }
            if ("oldPassword".equals(name)) {
                if (!(_value instanceof SoapObject))
                    mOldPassword = String.valueOf(_value.toString());
                else
                    mOldPassword = "";

            }
        }
    }
}
