/*
 * Adds the conference an invitation refers to, as its id and title, on top of the id and sender
 * name of the base notification. Saving writes the base fields first, then a nested "conferenceId"
 * element and a plain "conferenceTitle" text. Loading lets the base class read its fields and then
 * scans the same children again for these two.
 */
package su.nornetia.meeting.soap.notification.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * Notification of an invitation to a conference.
 */
public class MobileConferenceInvitationDTO extends MobileBaseNotificationDTO {

    public ConferenceId mConferenceId;
    public String mConferenceTitle;

    public MobileConferenceInvitationDTO() {
    }

    @Override
    public void saveToSoapObject(SoapObject aSoapObject) {
        super.saveToSoapObject(aSoapObject);

        // save conferenceId
        if (mConferenceId != null) {
            // The conference id goes into its own element, filled by ConferenceId, and is left out
            // when null.
            SoapObject mConferenceIdSoapObject = new SoapObject("", "conferenceId");
            mConferenceId.saveToSoapObject(mConferenceIdSoapObject);
            aSoapObject.addSoapObject(mConferenceIdSoapObject);
        }

        // save conferenceTitle
        if (mConferenceTitle != null) {
            aSoapObject.addProperty("conferenceTitle", mConferenceTitle);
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

            if ("conferenceId".equals(name)) {
                ConferenceId tConferenceId = createSoapObject(ConferenceId.class, (SoapObject) val);
                tConferenceId.loadFromSoapObject((SoapObject) val);
                mConferenceId = tConferenceId;
            }
            // A text value is kept as the title; a nested element here sets an empty title, so a
            // title that was present never loads as null.
            if ("conferenceTitle".equals(name)) {
                if (!(val instanceof SoapObject)) {
                    mConferenceTitle = String.valueOf(val.toString());

                } else {
                    mConferenceTitle = "";
                }

            }

        }

    }

}
