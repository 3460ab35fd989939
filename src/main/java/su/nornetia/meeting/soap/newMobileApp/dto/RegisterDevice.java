/*
 * Wraps one device token for a ksoap2 request. saveToSoapObject appends it as a deviceToken
 * property after the base class properties, and loadFromSoapObject sets it back from the property
 * of that name.
 */
package su.nornetia.meeting.soap.newMobileApp.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

/**
 * Request carrying a single device token to register for push notifications.
 */
public class RegisterDevice extends ComplexSoapObject {

    public String mDeviceToken;

    public RegisterDevice() {
    }

    public RegisterDevice(String pDeviceToken) {
        mDeviceToken = pDeviceToken;
    }

    @Override
    public void saveToSoapObject(SoapObject aSoapObject) {
        super.saveToSoapObject(aSoapObject);

        // save deviceToken
        if (mDeviceToken != null) {
            aSoapObject.addProperty("deviceToken", mDeviceToken);
        }

    }

    @Override
    public void loadFromSoapObject(SoapObject aSoapObject) {
        super.loadFromSoapObject(aSoapObject);

        PropertyInfo info = new PropertyInfo();
        int count = aSoapObject.getPropertyCount();
        for (int i = 0; i < count; i++) {
            aSoapObject.getPropertyInfo(i, info);
            Object val = info.getValue();
            String name = info.name;
            if ((name == null) && (val instanceof SoapObject)) {
                name = ((SoapObject) val).getName();
            }

            if ("deviceToken".equals(name)) {
                // The token is taken as the value's text, and a nested element in its place gives
                // an empty string. If deviceToken repeats, the last one wins.
                if (!(val instanceof SoapObject)) {
                    mDeviceToken = String.valueOf(val.toString());

                } else {
                    mDeviceToken = "";
                }

            }

        }

    }

}
