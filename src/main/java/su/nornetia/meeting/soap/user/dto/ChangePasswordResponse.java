/*
 * Empty response body for the password change; it adds no fields, and both directions only
 * delegate to the inherited save and load steps.
 */
package su.nornetia.meeting.soap.user.dto;

import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class ChangePasswordResponse extends ComplexSoapObject {

    @Override
    public void saveToSoapObject(SoapObject soapObject) {
        super.saveToSoapObject(soapObject);
    }

    @Override
    public void loadFromSoapObject(SoapObject soapObject) {
        super.loadFromSoapObject(soapObject);
    }

}
