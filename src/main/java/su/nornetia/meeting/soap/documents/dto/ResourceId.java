/*
 * Carries no fields of its own. Both directions of SOAP conversion are left wholly to EntityId, so
 * it shares that type's layout.
 */
package su.nornetia.meeting.soap.documents.dto;

import org.ksoap2.serialization.SoapObject;

/**
 * Complex type "ResourceId".
 */
public class ResourceId extends EntityId {

    @Override
    public void saveToSoapObject(SoapObject soapObject) {
        super.saveToSoapObject(soapObject);
    }

    @Override
    public void loadFromSoapObject(SoapObject soapObject) {
        super.loadFromSoapObject(soapObject);
    }
}
