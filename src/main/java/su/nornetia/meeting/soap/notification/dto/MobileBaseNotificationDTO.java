/*
 * Holds the fields shared by the notifications: the notification's id and the name of the user it
 * came from. Each subclass shown calls this save and load first and then handles its own fields,
 * so these two children come before the subclass's children in a saved element.
 */
package su.nornetia.meeting.soap.notification.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * Base of the notifications; the subclass is chosen from the xsi:type of the element.
 */
public class MobileBaseNotificationDTO extends IvcsDTO {

    public NotificationId mId;
    public String mSourceUserName;

    public MobileBaseNotificationDTO() {
    }

    @Override
    public void saveToSoapObject(SoapObject aSoapObject) {
        super.saveToSoapObject(aSoapObject);

        // save id
        if (mId != null) {
            // The id is nested as its own "id" element, and NotificationId writes its text as a
            // further "id" child inside it.
            SoapObject mIdSoapObject = new SoapObject("", "id");
            mId.saveToSoapObject(mIdSoapObject);
            aSoapObject.addSoapObject(mIdSoapObject);
        }

        // save sourceUserName
        if (mSourceUserName != null) {
            aSoapObject.addProperty("sourceUserName", mSourceUserName);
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

            // The id is expected as a nested element because the value is cast to SoapObject.
            if ("id".equals(name)) {
                NotificationId tId = createSoapObject(NotificationId.class, (SoapObject) val);
                tId.loadFromSoapObject((SoapObject) val);
                mId = tId;
            }
            // Plain text becomes the name as it is; a nested element in its place gives an empty
            // name rather than null.
            if ("sourceUserName".equals(name)) {
                if (!(val instanceof SoapObject)) {
                    mSourceUserName = String.valueOf(val.toString());

                } else {
                    mSourceUserName = "";
                }

            }

        }

    }

}
