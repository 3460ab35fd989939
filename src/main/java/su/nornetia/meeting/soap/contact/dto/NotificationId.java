package su.nornetia.meeting.soap.contact.dto;

import org.ksoap2.serialization.SoapObject;

/**
 * Notification identifier. All reading and writing is done by EntityId.
 */
public class NotificationId extends EntityId {
    public NotificationId() {
    }

    @Override
    public void saveToSoapObject(SoapObject soapObject) {
        super.saveToSoapObject(soapObject);
    }

    @Override
    public void loadFromSoapObject(SoapObject soapObject) {
        super.loadFromSoapObject(soapObject);
    }
}
