/*
 * Gives a conference session identifier a type of its own while passing saving and loading
 * straight to EntityId.
 */
package su.nornetia.meeting.soap.newMobileApp.dto;

import org.ksoap2.serialization.SoapObject;

public class ConferenceSessionId extends EntityId {

    /* Save and load */
    @Override
    public void saveToSoapObject(SoapObject object) {
        super.saveToSoapObject(object);

    }

    @Override
    public void loadFromSoapObject(SoapObject object) {
        super.loadFromSoapObject(object);

    }
}
