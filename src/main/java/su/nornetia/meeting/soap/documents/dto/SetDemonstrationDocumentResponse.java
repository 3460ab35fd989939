/*
 * Empty reply to setDemonstrationDocument with no fields of its own; saving and loading do nothing
 * beyond what ComplexSoapObject does.
 */
package su.nornetia.meeting.soap.documents.dto;

import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

/**
 * Complex type "setDemonstrationDocumentResponse".
 */
public class SetDemonstrationDocumentResponse extends ComplexSoapObject {

    @Override
    public void saveToSoapObject(SoapObject soapObject) {
        super.saveToSoapObject(soapObject);
    }

    @Override
    public void loadFromSoapObject(SoapObject soapObject) {
        super.loadFromSoapObject(soapObject);
    }
}
