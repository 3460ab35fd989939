/*
 * Session identifier whose serialization is inherited unchanged from EntityId, since it adds no
 * fields of its own.
 */
package su.nornetia.meeting.soap.inquiry.dto;

import org.ksoap2.serialization.SoapObject;

/**
 * Идентификатор сессии.
 */
public class ConferenceSessionId extends EntityId {

    public ConferenceSessionId() {}

    @Override
    public void saveToSoapObject(SoapObject object) {
        super.saveToSoapObject(object);
    }

    @Override
    public void loadFromSoapObject(SoapObject object) {
        super.loadFromSoapObject(object);
    }
}
