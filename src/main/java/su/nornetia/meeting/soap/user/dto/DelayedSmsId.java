/*
 * Identifies a delayed SMS by reusing EntityId unchanged, so it reads and writes a single id
 * property.
 */
package su.nornetia.meeting.soap.user.dto;

import org.ksoap2.serialization.SoapObject;

public class DelayedSmsId extends EntityId {

    @Override
    public void saveToSoapObject(SoapObject soapObject) {
        super.saveToSoapObject(soapObject);
    }

    @Override
    public void loadFromSoapObject(SoapObject soapObject) {
        super.loadFromSoapObject(soapObject);
    }
}
