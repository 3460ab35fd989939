/*
 * Holds no fields of its own. Saving and loading simply pass through to ComplexSoapObject, so the
 * payload consists only of what the base handles.
 */
package su.nornetia.meeting.soap.media.dto;

import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

@SuppressWarnings("all")
public class LoadRoomInfoOldClient extends ComplexSoapObject {

    @Override
    public void saveToSoapObject(SoapObject soapObject) {
        super.saveToSoapObject(soapObject);
    }

    @Override
    public void loadFromSoapObject(SoapObject soapObject) {
        super.loadFromSoapObject(soapObject);
    }
}
