/*
 * Maps a profile identifier to and from a ksoap2 SoapObject by passing both directions straight to
 * EntityId, adding no fields of its own.
 */
package su.nornetia.meeting.soap.inquiry.dto;

import org.ksoap2.serialization.SoapObject;

public class ProfileId extends EntityId {
    public ProfileId () {

    }

    @Override
    public void saveToSoapObject(SoapObject soapObject){
        super.saveToSoapObject(soapObject);
    }

    @Override
    public void loadFromSoapObject(SoapObject soapObject) {
        super.loadFromSoapObject(soapObject);
    }
}
