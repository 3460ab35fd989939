/*
 * Request carrying one ConferenceSessionId. save nests it as a "conferenceSessionId" child after
 * whatever the base class writes, and load scans every property of an incoming object, rebuilding
 * the id from the child with that name. It has the same shape as GetInvitedParticipants, with the
 * same element name and id type.
 */
package su.nornetia.meeting.soap.newMobileApp.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class GetNonPeriodicalConferenceForEdit extends ComplexSoapObject {

    /**
     * When null, save writes no conferenceSessionId element.
     */
    public ConferenceSessionId mConferenceSessionId;

    public GetNonPeriodicalConferenceForEdit() {
    }

    public GetNonPeriodicalConferenceForEdit(ConferenceSessionId pConferenceSessionId) {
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
            // Nested children can lack a property name, so the element name is matched instead.
            if ((name == null) && (val instanceof SoapObject)) {
                name = ((SoapObject) val).getName();
            }

            if ("conferenceSessionId".equals(name)) {
                // The cast requires the value to be a nested element; createSoapObject makes the
                // instance and loadFromSoapObject fills it, with the last match winning.
                ConferenceSessionId tConferenceSessionId = createSoapObject(ConferenceSessionId.class, (SoapObject) val);
                tConferenceSessionId.loadFromSoapObject((SoapObject) val);
                mConferenceSessionId = tConferenceSessionId;
            }

        }

    }

}
