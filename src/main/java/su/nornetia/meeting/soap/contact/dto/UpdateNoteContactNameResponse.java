/*
 * Reply to a contact name update. It has no fields of its own, so saving and loading run only
 * ComplexSoapObject's handling.
 */
package su.nornetia.meeting.soap.contact.dto;

import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

/**
* Invocation Object UpdateNoteContactNameResponse
*/
public class UpdateNoteContactNameResponse extends ComplexSoapObject {

    /* Методы */
    @Override
    public void saveToSoapObject(SoapObject soapObject) {
        super.saveToSoapObject(soapObject);

    }

    @Override
    public void loadFromSoapObject(SoapObject soapObject) {
        super.loadFromSoapObject(soapObject);

    }

}
