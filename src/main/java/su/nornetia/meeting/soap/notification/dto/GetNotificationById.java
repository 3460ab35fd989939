/*
 * Builds or reads a request that names one notification by its id. Saving nests the element
 * written by NotificationId under "notificationId". Loading finds that child, has createSoapObject
 * build a NotificationId for it and fills it from the same element.
 */
package su.nornetia.meeting.soap.notification.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

/**
 * Request naming one notification, sent as a nested "notificationId" element.
 */
public class GetNotificationById extends ComplexSoapObject {

    public NotificationId mNotificationId;

    public GetNotificationById() {
    }

    public GetNotificationById(NotificationId pNotificationId) {
        mNotificationId = pNotificationId;
    }

    @Override
    public void saveToSoapObject(SoapObject aSoapObject) {
        super.saveToSoapObject(aSoapObject);

        // save notificationId
        if (mNotificationId != null) {
            // With no id set, the request carries no notificationId element at all.
            SoapObject mNotificationIdSoapObject = new SoapObject("", "notificationId");
            mNotificationId.saveToSoapObject(mNotificationIdSoapObject);
            aSoapObject.addSoapObject(mNotificationIdSoapObject);
        }

    }

    @Override
    public void loadFromSoapObject(SoapObject aSoapObject) {
        super.loadFromSoapObject(aSoapObject);

        PropertyInfo info = new PropertyInfo();
        int count = aSoapObject.getPropertyCount();
        for (int i = 0; i < count; i++) {
            aSoapObject.getPropertyInfo(i, info);
            Object val = info.getValue();
            String name = info.name;
            if ((name == null) && (val instanceof SoapObject)) {
                name = ((SoapObject) val).getName();
            }

            // The entry must be a nested element, since the value is cast to SoapObject; a
            // repeated notificationId replaces the earlier one, so the last one wins.
            if ("notificationId".equals(name)) {
                NotificationId tNotificationId = createSoapObject(NotificationId.class, (SoapObject) val);
                tNotificationId.loadFromSoapObject((SoapObject) val);
                mNotificationId = tNotificationId;
            }

        }

    }

}
