/*
 * Declares no fields of its own, and saving and loading only delegate to the base class, so
 * anything in the reply beyond what the base reads is ignored.
 */
package su.nornetia.meeting.soap.conference.dto;

import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class SetParticipantSettingsResponse extends ComplexSoapObject {
    @Override
    public void saveToSoapObject(final SoapObject soapObject) {
        super.saveToSoapObject(soapObject);
    }

    @Override
    public void loadFromSoapObject(final SoapObject soapObject) {
        super.loadFromSoapObject(soapObject);

    }
}
