package su.nornetia.meeting.soap.notification.dto;

import org.ksoap2.serialization.SoapObject;

/**
 * Notification id with no fields of its own; its element carries only the EntityId id.
 */
public class NotificationId extends EntityId {

    public NotificationId() {
    }

    @Override
    public void saveToSoapObject(SoapObject aSoapObject) {
        super.saveToSoapObject(aSoapObject);

    }

    @Override
    public void loadFromSoapObject(SoapObject aSoapObject) {
        super.loadFromSoapObject(aSoapObject);

    }

}
