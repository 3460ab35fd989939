/*
 * Empty request for the caller's own profile; with no fields of its own, saving and loading only
 * run the inherited steps.
 */
package su.nornetia.meeting.soap.user.dto;

import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class GetCurrentProfile extends ComplexSoapObject {
    @Override
    public void saveToSoapObject(SoapObject soapObject) {
        super.saveToSoapObject(soapObject);
    }

    @Override
    public void loadFromSoapObject(SoapObject soapObject) {
        super.loadFromSoapObject(soapObject);
    }
}
