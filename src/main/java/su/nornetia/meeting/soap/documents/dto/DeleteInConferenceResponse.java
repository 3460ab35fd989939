/*
 * Empty response to an in-conference delete: it declares no fields, and both conversion methods
 * only delegate to the base class.
 */
package su.nornetia.meeting.soap.documents.dto;

import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class DeleteInConferenceResponse extends ComplexSoapObject {

    public DeleteInConferenceResponse() {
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
