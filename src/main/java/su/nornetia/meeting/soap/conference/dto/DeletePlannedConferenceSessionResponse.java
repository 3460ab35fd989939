/*
 * Message type with no fields of its own: both overrides only call ComplexSoapObject, so its SOAP
 * content is exactly what that base class reads and writes.
 */
package su.nornetia.meeting.soap.conference.dto;

import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class DeletePlannedConferenceSessionResponse extends ComplexSoapObject{

    public DeletePlannedConferenceSessionResponse() {
    }

    @Override
    public void saveToSoapObject(SoapObject soapObject) {
        super.saveToSoapObject(soapObject);
    }

    @Override
    public void loadFromSoapObject(SoapObject soapObject) {
        super.loadFromSoapObject(soapObject);
    }
}
