/*
 * Builds the request that lists the session participant ids to remove, and reads it back. On save,
 * each non-null id becomes its own participants child element after the base properties. On load,
 * every participants element is turned back into an id and appended in message order.
 */
package su.nornetia.meeting.soap.newMobileApp.dto;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

/**
 * Request naming the session participants to remove, each sent as a repeated "participants" element.
 */
public class RemoveFromConference extends ComplexSoapObject {

    /**
     * Starts empty, so a request saved without adding any ids carries no participants elements.
     */
    public List<ConferenceSessionParticipantId> mParticipants = new ArrayList<ConferenceSessionParticipantId>();

    public RemoveFromConference() {
    }

    @Override
    public void saveToSoapObject(SoapObject aSoapObject) {
        super.saveToSoapObject(aSoapObject);

        // save participants
        for (ConferenceSessionParticipantId value : mParticipants) {
            // Null ids are skipped rather than written as empty elements.
            if (value != null) {
                SoapObject mParticipantsSoapObject = new SoapObject("", "participants");
                value.saveToSoapObject(mParticipantsSoapObject);
                aSoapObject.addSoapObject(mParticipantsSoapObject);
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

            if ("participants".equals(name)) {
                // The cast needs each participants value to be a nested element. Existing list
                // entries are kept, so loading the same message twice doubles the list.
                ConferenceSessionParticipantId tParticipants = createSoapObject(ConferenceSessionParticipantId.class, (SoapObject) val);
                tParticipants.loadFromSoapObject((SoapObject) val);
                mParticipants.add(tParticipants);
            }

        }

    }

}
