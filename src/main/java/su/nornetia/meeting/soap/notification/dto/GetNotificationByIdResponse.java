/*
 * Holds the single notification returned for an id lookup. Saving writes it under a nested
 * "return" element. Loading picks the "return" child, builds the notification object through
 * createSoapObject and lets that object read its own fields.
 */
package su.nornetia.meeting.soap.notification.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

/**
 * Response holding one notification as a child element named "return". The notification subclass
 * is chosen from the xsi:type of that element.
 */
public class GetNotificationByIdResponse extends ComplexSoapObject {

    /**
     * Left null when no "return" child is found, and not written at all when null, so callers must
     * check it before use.
     */
    public MobileBaseNotificationDTO mReturn;

    public GetNotificationByIdResponse() {
    }

    @Override
    public void saveToSoapObject(SoapObject aSoapObject) {
        super.saveToSoapObject(aSoapObject);

        // save return
        if (mReturn != null) {
            SoapObject mReturnSoapObject = new SoapObject("", "return");
            mReturn.saveToSoapObject(mReturnSoapObject);
            aSoapObject.addSoapObject(mReturnSoapObject);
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

            // If several "return" children appear, each is loaded in turn and the last one is
            // kept.
            if ("return".equals(name)) {
                MobileBaseNotificationDTO tReturn = createSoapObject(MobileBaseNotificationDTO.class, (SoapObject) val);
                tReturn.loadFromSoapObject((SoapObject) val);
                mReturn = tReturn;
            }

        }

    }

}
