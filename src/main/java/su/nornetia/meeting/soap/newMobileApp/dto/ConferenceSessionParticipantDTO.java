/*
 * Serializes a session participant: AbstractParticipantDTO writes and reads the shared participant
 * fields, and this class adds a nested "id" element. Load runs the base pass first, then scans
 * every property a second time, picking out only "id".
 */
package su.nornetia.meeting.soap.newMobileApp.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * Adds the session participant id to the fields handled by AbstractParticipantDTO.
 */
public class ConferenceSessionParticipantDTO extends AbstractParticipantDTO {

    public ConferenceSessionParticipantId mId;

    public ConferenceSessionParticipantDTO() {
    }

    @Override
    public void saveToSoapObject(SoapObject aSoapObject) {
        super.saveToSoapObject(aSoapObject);

        // save id
        if (mId != null) {
            // The id goes after all base fields as an element named "id" with an empty namespace,
            // which load matches by that name.
            SoapObject mIdSoapObject = new SoapObject("", "id");
            mId.saveToSoapObject(mIdSoapObject);
            aSoapObject.addSoapObject(mIdSoapObject);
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

            // A plain-text "id" would fail the SoapObject cast; if several id elements appear, the
            // last one is kept.
            if ("id".equals(name)) {
                ConferenceSessionParticipantId tId = createSoapObject(ConferenceSessionParticipantId.class, (SoapObject) val);
                tId.loadFromSoapObject((SoapObject) val);
                mId = tId;
            }

        }

    }

}
