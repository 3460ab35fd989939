/*
 * Carries one login token to and from a SOAP object under the property name "token". Saving adds
 * the token only when it is set. Loading scans every property, names an unnamed child by its
 * element name, and picks the one called "token". The parent class handles its part first in both
 * directions.
 */
package su.nornetia.meeting.soap.login.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

/**
 * Request carrying a single login token as the string property "token".
 */
public class LoginWithToken extends ComplexSoapObject {

    public String mToken;

    public LoginWithToken() {
    }

    public LoginWithToken(String pToken) {
        mToken = pToken;
    }

    @Override
    public void saveToSoapObject(SoapObject aSoapObject) {
        super.saveToSoapObject(aSoapObject);

        // save token
        if (mToken != null) {
            aSoapObject.addProperty("token", mToken);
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

            if ("token".equals(name)) {
                // A plain value keeps its text, and a nested element under "token" gives an empty
                // string. With no "token" property at all, mToken keeps what it held.
                if (!(val instanceof SoapObject)) {
                    mToken = String.valueOf(val.toString());

                } else {
                    mToken = "";
                }

            }

        }

    }

}
