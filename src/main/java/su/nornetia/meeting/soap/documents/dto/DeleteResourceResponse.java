/*
 * Empty response to a resource delete, with no fields of its own; saving and loading only run the
 * base-class conversion.
 */
package su.nornetia.meeting.soap.documents.dto;

import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class DeleteResourceResponse extends ComplexSoapObject {

    public DeleteResourceResponse() {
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
