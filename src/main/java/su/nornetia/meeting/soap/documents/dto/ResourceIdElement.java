/*
 * Declares nothing beyond EntityId, and its save and load overrides only call the parent, so it is
 * written and read just as EntityId is.
 */
package su.nornetia.meeting.soap.documents.dto;

import org.ksoap2.serialization.SoapObject;

/**
 * Complex type "ResourceIdElement".
 */
public class ResourceIdElement extends EntityId {

    @Override
    public void saveToSoapObject(SoapObject soapObject) {
        super.saveToSoapObject(soapObject);
    }

    @Override
    public void loadFromSoapObject(SoapObject soapObject) {
        super.loadFromSoapObject(soapObject);
    }
}
