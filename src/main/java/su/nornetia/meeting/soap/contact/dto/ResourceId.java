/*
 * Identifies a resource in SOAP messages. Saving and loading delegate entirely to EntityId, and
 * this class adds no elements of its own.
 */
package su.nornetia.meeting.soap.contact.dto;

import org.ksoap2.serialization.SoapObject;

/**
* Complex Type ResourceId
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
