/*
 * Empty response to a document delete: it has no payload, and both methods simply call the base
 * implementation.
 */
package su.nornetia.meeting.soap.documents.dto;

import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class DeleteResponse extends ComplexSoapObject {

    public DeleteResponse() {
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
