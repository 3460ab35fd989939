/*
 * Adds no fields: saving and loading pass straight to EntityId, so its SOAP form is exactly the
 * parent's.
 */
package su.nornetia.meeting.soap.documents.dto;

import org.ksoap2.serialization.SoapObject;

/**
 * Complex type "ProfileId".
 */
public class ProfileId extends EntityId {

    @Override
    public void saveToSoapObject(SoapObject soapObject) {
        super.saveToSoapObject(soapObject);
    }

    @Override
    public void loadFromSoapObject(SoapObject soapObject) {
        super.loadFromSoapObject(soapObject);
    }
}
