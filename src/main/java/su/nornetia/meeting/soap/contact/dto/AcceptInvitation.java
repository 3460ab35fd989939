/*
 * Carries one notification id for accepting an invitation. The id is written as a nested element
 * after the base class's properties and read back by its element name.
 */
package su.nornetia.meeting.soap.contact.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

/**
 * Request accepting the invitation of a contact; the id is sent as a nested "invitationId" element.
 */
public class AcceptInvitation extends ComplexSoapObject {
    public NotificationId mInvitationId;

    public AcceptInvitation() {
    }

    public AcceptInvitation(NotificationId aInvitationId) {
        mInvitationId = aInvitationId;
    }

    @Override
    public void saveToSoapObject(SoapObject soapObject) {
        super.saveToSoapObject(soapObject);
        if (mInvitationId != null) {
            // The element name "invitationId" with an empty namespace is the name
            // loadFromSoapObject matches on, so both places must change together.
            SoapObject invitationId = new SoapObject("", "invitationId");
            mInvitationId.saveToSoapObject(invitationId);
            soapObject.addSoapObject(invitationId);
        }
    }

    @Override
    public void loadFromSoapObject(SoapObject soapObject) {
        super.loadFromSoapObject(soapObject);
        PropertyInfo pi = new PropertyInfo();
        for (int i = 0; i < soapObject.getPropertyCount(); i++) {
            soapObject.getPropertyInfo(i, pi);
            Object obj = pi.getValue();
            String name = pi.name;
            if (name == null && obj instanceof SoapObject) {
                name = ((SoapObject) obj).getName();
            }
            if ("invitationId".equals(name)) {
                // The value must be a nested element, since it is cast to SoapObject. When several
                // "invitationId" elements arrive, the last one read is kept.
                NotificationId invitationId = createSoapObject(NotificationId.class, (SoapObject) obj);
                invitationId.loadFromSoapObject((SoapObject) obj);
                mInvitationId = invitationId;
            }
        }
    }
}
