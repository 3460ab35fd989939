/*
 * Resource identifier whose SOAP reading and writing are left entirely to EntityId, with no fields
 * of its own.
 */
package su.nornetia.meeting.soap.conference.dto;

import org.ksoap2.serialization.SoapObject;

public class ResourceId extends EntityId {

    public void saveToSoapObject(SoapObject soapObject) {
        super.saveToSoapObject(soapObject);

    }

    public void loadFromSoapObject(SoapObject soapObject) {
        super.loadFromSoapObject(soapObject);

    }

}
