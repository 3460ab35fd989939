/*
 * Request to reject an invitation, carrying a single notification id. On save, the id, if set, is
 * written as a nested "invitationId" element after whatever the base class writes. On load, the
 * node's properties are scanned, and the element with that name is rebuilt into a NotificationId.
 * A null id is omitted from the request, and a missing element leaves mInvitationId unchanged.
 */
package su.nornetia.meeting.soap.contact.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

/**
* Invocation Object RejectInvitation
*/
public class RejectInvitation extends ComplexSoapObject {

    /* Элементы */
    public NotificationId mInvitationId;

    /* Конструкторы */
    public RejectInvitation() {
    }

    public RejectInvitation(NotificationId invitationId) {
        mInvitationId = invitationId;
    }

    /* Методы */
    @Override
    public void saveToSoapObject(SoapObject soapObject) {
        super.saveToSoapObject(soapObject);

        /* Параметр "invitationId" */
        if (mInvitationId != null) {
            // The child uses an empty namespace and the service's element name. The id writes its
            // own fields into it before it is attached.
            SoapObject value = new SoapObject("", "invitationId");
            mInvitationId.saveToSoapObject(value);
            soapObject.addSoapObject(value);
        }

    }

    @Override
    public void loadFromSoapObject(SoapObject soapObject) {
        super.loadFromSoapObject(soapObject);

        /* Параметры */
        PropertyInfo propertyInfo = new PropertyInfo();
        for (int i = 0, count = soapObject.getPropertyCount(); i < count; i++) {

            soapObject.getPropertyInfo(i, propertyInfo);

            Object propertyValue = propertyInfo.getValue();

            String propertyName = propertyInfo.name;
            // An unnamed nested node falls back to its own name, so it still matches
            // "invitationId".
            if (propertyName == null && propertyValue instanceof SoapObject) {
                propertyName = ((SoapObject) propertyValue).getName();
            }

            /* Параметр "invitationId" */
            if ("invitationId".equals(propertyName)) {
                // createSoapObject supplies the instance from the child node, and the instance
                // then loads its fields from that node.
                mInvitationId = createSoapObject(NotificationId.class, (SoapObject) propertyValue);
                mInvitationId.loadFromSoapObject((SoapObject) propertyValue);
            }

        }

    }

}
