/*
 * Adds the profile of the user who sent a contact invitation to the base notification fields. The
 * profile id is saved as a nested "userId" element after the base children and is read back by
 * matching that element's name.
 */
package su.nornetia.meeting.soap.notification.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * Notification of an invitation to become a contact of another user.
 */
public class MobileContactInvitationDTO extends MobileBaseNotificationDTO {

    public ProfileId mUserId;

    public MobileContactInvitationDTO() {
    }

    @Override
    public void saveToSoapObject(SoapObject aSoapObject) {
        super.saveToSoapObject(aSoapObject);

        // save userId
        if (mUserId != null) {
            // Nothing is written when no user id is set.
            SoapObject mUserIdSoapObject = new SoapObject("", "userId");
            mUserId.saveToSoapObject(mUserIdSoapObject);
            aSoapObject.addSoapObject(mUserIdSoapObject);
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

            // A repeated userId replaces the earlier one; the value must be a nested element
            // because of the cast.
            if ("userId".equals(name)) {
                ProfileId tUserId = createSoapObject(ProfileId.class, (SoapObject) val);
                tUserId.loadFromSoapObject((SoapObject) val);
                mUserId = tUserId;
            }

        }

    }

}
