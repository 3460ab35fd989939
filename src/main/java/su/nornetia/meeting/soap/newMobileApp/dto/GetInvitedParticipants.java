/*
 * Request carrying one ConferenceSessionId. save writes it as a nested "conferenceSessionId"
 * element after the base-class properties, and load scans the properties of an incoming object and
 * rebuilds the id from the element with that name.
 */
package su.nornetia.meeting.soap.newMobileApp.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class GetInvitedParticipants extends ComplexSoapObject {

    /**
     * Left out of the message entirely when null.
     */
    public ConferenceSessionId mConferenceSessionId;

    public GetInvitedParticipants() {
    }

    public GetInvitedParticipants(ConferenceSessionId pConferenceSessionId) {
        mConferenceSessionId = pConferenceSessionId;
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
            // Elements added as nested objects may have no property name; their element name is
            // used instead so the match below still works.
            if ((name == null) && (val instanceof SoapObject)) {
                name = ((SoapObject) val).getName();
            }

            if ("conferenceSessionId".equals(name)) {
                // The value is cast to SoapObject, so the id must arrive nested; with several
                // matching elements the last one wins.
                ConferenceSessionId tConferenceSessionId = createSoapObject(ConferenceSessionId.class, (SoapObject) val);
                tConferenceSessionId.loadFromSoapObject((SoapObject) val);
                mConferenceSessionId = tConferenceSessionId;
            }

        }

    }

}
