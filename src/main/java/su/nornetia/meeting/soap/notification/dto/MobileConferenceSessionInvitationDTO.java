/*
 * Describes an invitation to one session of a conference: its id, title, start date as text and
 * whether it has started, added after the base notification fields. Saving writes each non-null
 * field as its own child, with the id nested and the rest as plain values. Loading runs the base
 * load and then matches the same children by name. Absent children leave their fields untouched.
 */
package su.nornetia.meeting.soap.notification.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * Notification of an invitation to a conference session.
 */
public class MobileConferenceSessionInvitationDTO extends MobileBaseNotificationDTO {

    public ConferenceSessionId mConferenceSessionId;
    public String mConferenceSessionTitle;
    /**
     * Kept as the raw text of the element; no date parsing is done here.
     */
    public String mConferenceSessionStartDate;
    /**
     * A Boolean, so null can mean the flag was never sent, and saving then leaves it out.
     */
    public Boolean mIsStarted;

    public MobileConferenceSessionInvitationDTO() {
    }

    @Override
    public void saveToSoapObject(SoapObject aSoapObject) {
        super.saveToSoapObject(aSoapObject);

        // save conferenceSessionId
        if (mConferenceSessionId != null) {
            SoapObject mConferenceSessionIdSoapObject = new SoapObject("", "conferenceSessionId");
            mConferenceSessionId.saveToSoapObject(mConferenceSessionIdSoapObject);
            aSoapObject.addSoapObject(mConferenceSessionIdSoapObject);
        }

        // save conferenceSessionTitle
        if (mConferenceSessionTitle != null) {
            aSoapObject.addProperty("conferenceSessionTitle", mConferenceSessionTitle);
        }

        // save conferenceSessionStartDate
        if (mConferenceSessionStartDate != null) {
            aSoapObject.addProperty("conferenceSessionStartDate", mConferenceSessionStartDate);
        }

        // save isStarted
        if (mIsStarted != null) {
            aSoapObject.addProperty("isStarted", mIsStarted);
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

            // The session id must arrive as a nested element, as it is cast to SoapObject before
            // ConferenceSessionId reads it.
            if ("conferenceSessionId".equals(name)) {
                ConferenceSessionId tConferenceSessionId = createSoapObject(ConferenceSessionId.class, (SoapObject) val);
                tConferenceSessionId.loadFromSoapObject((SoapObject) val);
                mConferenceSessionId = tConferenceSessionId;
            }
            // Title and start date share one rule: text is copied, and nested content becomes an
            // empty string.
            if ("conferenceSessionTitle".equals(name)) {
                if (!(val instanceof SoapObject)) {
                    mConferenceSessionTitle = String.valueOf(val.toString());

                } else {
                    mConferenceSessionTitle = "";
                }

            }
            if ("conferenceSessionStartDate".equals(name)) {
                if (!(val instanceof SoapObject)) {
                    mConferenceSessionStartDate = String.valueOf(val.toString());

                } else {
                    mConferenceSessionStartDate = "";
                }

            }
            if ("isStarted".equals(name)) {
                try {
                    // parseBoolean gives true only for the text "true" in any case, so "TRUE"
                    // loads as true while "1", "yes" or an empty value load as false.
                    mIsStarted = Boolean.parseBoolean(val.toString());
                } catch (java.lang.NumberFormatException e) {
                    mIsStarted = false;
                }

            }

        }

    }

}
