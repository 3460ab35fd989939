/*
 * Holds the session info returned by a token login and moves it to and from a ksoap2 SoapObject,
 * handling the superclass part first in both directions. Saving adds a child element called return
 * only when mReturn is set. Loading looks through every property for an element of that name and
 * builds a new UserSessionInfoDTO from it.
 */
package su.nornetia.meeting.soap.login.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class LoginWithTokenResponse extends ComplexSoapObject {

    /**
     * Left untouched by loadFromSoapObject when the message has no return element, so an older
     * value can survive a load.
     */
    public UserSessionInfoDTO mReturn;

    public LoginWithTokenResponse() {

    }
    public LoginWithTokenResponse(UserSessionInfoDTO r) {

        this.mReturn = r;
    }

    @Override public void saveToSoapObject(SoapObject soapObject) {

        super.saveToSoapObject(soapObject);

        if(mReturn != null) {
            // Must use the same element name that loadFromSoapObject matches, or the session info
            // is lost on a round trip.
            SoapObject mReturnSoapObject = new SoapObject("", "return");
            mReturn.saveToSoapObject(mReturnSoapObject);
            soapObject.addSoapObject(mReturnSoapObject);
        }
    }

    @Override public void loadFromSoapObject(SoapObject soapObject) {

        super.loadFromSoapObject(soapObject);

        PropertyInfo propertyInfo = new PropertyInfo();
        int propertyCount = soapObject.getPropertyCount();
        for(int i = 0; i < propertyCount; ++i) {

            soapObject.getPropertyInfo(i, propertyInfo);
            Object object = propertyInfo.getValue();
            String propertyName = propertyInfo.name;
            // A property without its own name is identified by the name of the nested SoapObject
            // it holds.
            if(propertyName == null && object instanceof SoapObject)
                propertyName = ((SoapObject)object).getName();

            if("return".equals(propertyName)) {
                // A value under return that is not a SoapObject would throw ClassCastException
                // here; if return appears twice, the later one replaces the earlier.
                UserSessionInfoDTO objectOfSoapObject = createSoapObject(UserSessionInfoDTO.class, (SoapObject)object);
                objectOfSoapObject.loadFromSoapObject((SoapObject)object); mReturn = objectOfSoapObject;
            }
        }
    }
}
