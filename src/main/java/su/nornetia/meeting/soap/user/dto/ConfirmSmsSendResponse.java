/*
 * Empty reply to the SMS confirmation request; it declares no fields and only forwards saving and
 * loading to the inherited implementation.
 */
package su.nornetia.meeting.soap.user.dto;

import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class ConfirmSmsSendResponse extends ComplexSoapObject {

    @Override
    public void saveToSoapObject(SoapObject soapObject) {
        super.saveToSoapObject(soapObject);
    }

    @Override
    public void loadFromSoapObject(SoapObject soapObject) {
        super.loadFromSoapObject(soapObject);
    }
}
