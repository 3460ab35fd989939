/*
 * Carries the current user's notifications as a list that is written and read as repeated "return"
 * elements. Saving walks the list in order and nests each notification in its own element. Loading
 * scans the children and appends one notification per "return" entry, and each notification is
 * filled by its own loadFromSoapObject.
 */
package su.nornetia.meeting.soap.notification.dto;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

/**
 * Response listing the notifications of the current user, each sent as a separate "return" element.
 */
public class GetCurrentUserNotificationsResponse extends ComplexSoapObject {

    /**
     * Starts empty and is never replaced, so loading adds to what is already there; loading the
     * same response twice doubles each entry.
     */
    public List<MobileBaseNotificationDTO> mReturn = new ArrayList<MobileBaseNotificationDTO>();

    public GetCurrentUserNotificationsResponse() {
    }

    @Override
    public void saveToSoapObject(SoapObject aSoapObject) {
        super.saveToSoapObject(aSoapObject);

        // save return
        for (MobileBaseNotificationDTO value : mReturn) {
            // Null entries are dropped, so a list of three with one null saves as two "return"
            // elements.
            if (value != null) {
                SoapObject mReturnSoapObject = new SoapObject("", "return");
                value.saveToSoapObject(mReturnSoapObject);
                aSoapObject.addSoapObject(mReturnSoapObject);
            }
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

            if ("return".equals(name)) {
                MobileBaseNotificationDTO tReturn = createSoapObject(MobileBaseNotificationDTO.class, (SoapObject) val);
                tReturn.loadFromSoapObject((SoapObject) val);
                mReturn.add(tReturn);
            }

        }

    }

}
