/*
 * Empty reply to the unsubscribe request: save and load only delegate to the parent class, and it
 * adds no fields of its own.
 */
package su.nornetia.meeting.soap.conference.dto;

import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class UnsubscribeConferenceSessionResponse extends ComplexSoapObject {
    @Override
    public void saveToSoapObject(final SoapObject soapObject) {
        super.saveToSoapObject(soapObject);
    }  
    @Override
    public void loadFromSoapObject(final SoapObject soapObject) {
        super.loadFromSoapObject(soapObject);
    }
}
