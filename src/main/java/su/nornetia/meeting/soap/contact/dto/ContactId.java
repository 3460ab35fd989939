/*
 * Identifier for a contact that adds no fields and passes saving and loading straight through to
 * EntityId.
 */
package su.nornetia.meeting.soap.contact.dto;

import org.ksoap2.serialization.SoapObject;

public class ContactId extends EntityId {

    public ContactId() {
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
