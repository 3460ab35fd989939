/*
 * Identifies one participant within a conference session; save and load only delegate to the
 * parent class, so it carries no fields of its own.
 */
package su.nornetia.meeting.soap.media.dto;

import org.ksoap2.serialization.SoapObject;

public class ConferenceSessionParticipantId extends EntityId {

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
