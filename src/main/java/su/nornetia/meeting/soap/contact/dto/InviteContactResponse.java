/*
 * Response carrying one NotificationId, stored in and read from a child element named "return" of
 * a ksoap2 SoapObject. The superclass handles its part first in both directions. mReturn is
 * written only when it is set, and it is replaced on load only when a "return" child exists.
 */
package su.nornetia.meeting.soap.contact.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class InviteContactResponse extends ComplexSoapObject {

    public NotificationId mReturn;

    public InviteContactResponse() {
    }

    public InviteContactResponse(NotificationId aReturn) {
        super();
        mReturn = aReturn;
    }

    @Override
    public void saveToSoapObject(SoapObject aSoapObject) {
        super.saveToSoapObject(aSoapObject);

        if (null != mReturn) {
            SoapObject aReturnObject = new SoapObject("", "return");
            // The NotificationId fills the nested object itself, so its fields sit one level below
            // this response's element.
            mReturn.saveToSoapObject(aReturnObject);
            aSoapObject.addSoapObject(aReturnObject);
        }

    }

    @Override
    public void loadFromSoapObject(SoapObject aSoapObject) {
        super.loadFromSoapObject(aSoapObject);

        PropertyInfo aPropertyInfo = new PropertyInfo();
        int aPropertyCount = aSoapObject.getPropertyCount();
        String aName;
        Object aPropertyValue;
        for (int i = 0; i < aPropertyCount; i++) {
            aSoapObject.getPropertyInfo(i, aPropertyInfo);
            aPropertyValue = aPropertyInfo.getValue();
            aName = aPropertyInfo.name;
            if (null == aName && aPropertyValue instanceof SoapObject) {
                aName = ((SoapObject) aPropertyValue).getName();
            }
            // Other property names are ignored. If several "return" children appear, the last one
            // is kept.
            if ("return".equals(aName)) {
                NotificationId aReturnObject = createSoapObject(NotificationId.class,
                        (SoapObject) aPropertyValue);
                aReturnObject.loadFromSoapObject((SoapObject) aPropertyValue);
                mReturn = aReturnObject;
            }
        }

    }


}
