/*
 * Holds no data of its own: saving and loading just delegate to ComplexSoapObject and add no
 * properties.
 */
package su.nornetia.meeting.soap.media.dto;

import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class OnVideoAttachedResponse extends ComplexSoapObject {
    public OnVideoAttachedResponse() {
    }
    
    public void saveToSoapObject(SoapObject object) {
        super.saveToSoapObject(object);

    }

    public void loadFromSoapObject(SoapObject object) {
        super.loadFromSoapObject(object);

    }
}
