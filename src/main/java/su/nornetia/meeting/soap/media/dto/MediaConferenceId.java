/*
 * Adds nothing to EntityId. Both serialization methods only call the base, so its wire form
 * matches the base class exactly.
 */
package su.nornetia.meeting.soap.media.dto;

import org.ksoap2.serialization.SoapObject;

@SuppressWarnings("all")
public class MediaConferenceId extends EntityId {

    @Override
    public void saveToSoapObject(SoapObject soapObject) {
        super.saveToSoapObject(soapObject);
    }

    @Override
    public void loadFromSoapObject(SoapObject soapObject) {
        super.loadFromSoapObject(soapObject);
    }
}
