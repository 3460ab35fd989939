/*
 * Holds no fields; saving and loading only pass through to ComplexSoapObject, so a returned
 * instance has nothing beyond what the base class reads.
 */
package su.nornetia.meeting.soap.userRecovery.dto;

import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class SendRecoveryPasswordTokenResponse extends ComplexSoapObject {
    @Override
    public void saveToSoapObject(SoapObject soapObject) {
        super.saveToSoapObject(soapObject);
    }

    @Override
    public void loadFromSoapObject(SoapObject soapObject) {
        super.loadFromSoapObject(soapObject);
    }
}
