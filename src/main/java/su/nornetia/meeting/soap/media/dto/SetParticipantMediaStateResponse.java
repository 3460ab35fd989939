/*
 * Empty response to setting a participant's media state. Saving and loading do nothing beyond what
 * the superclass handles.
 */
package su.nornetia.meeting.soap.media.dto;

import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class SetParticipantMediaStateResponse extends ComplexSoapObject {

    public SetParticipantMediaStateResponse() {
    }

    public void saveToSoapObject(SoapObject soapObject) {
        super.saveToSoapObject(soapObject);

    }

    public void loadFromSoapObject(SoapObject soapObject) {
        super.loadFromSoapObject(soapObject);

    }

}
