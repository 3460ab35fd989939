/*
 * Carries one session-edit DTO in a request. Save nests it in a child element named "conference"
 * after the base class's properties. Load scans the properties for that name, casts the match to
 * SoapObject and lets the DTO read its own fields from it.
 */
package su.nornetia.meeting.soap.newMobileApp.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

/**
 * Request carrying the updated session of a periodical conference as a nested "conference" element.
 */
public class UpdatePeriodicalConferenceSession extends ComplexSoapObject {

    /**
     * Null writes no child element; on load the field keeps its value unless a "conference"
     * element is present.
     */
    public MobileUpdatePeriodicalConferenceSessionForEditDTO mConference;

    public UpdatePeriodicalConferenceSession() {
    }

    public UpdatePeriodicalConferenceSession(MobileUpdatePeriodicalConferenceSessionForEditDTO pConference) {
        mConference = pConference;
    }

    @Override
    public void saveToSoapObject(SoapObject aSoapObject) {
        super.saveToSoapObject(aSoapObject);

        // save conference
        if (mConference != null) {
            // The child gets an empty namespace and the name "conference"; load matches that name
            // exactly, letter case included.
            SoapObject mConferenceSoapObject = new SoapObject("", "conference");
            mConference.saveToSoapObject(mConferenceSoapObject);
            aSoapObject.addSoapObject(mConferenceSoapObject);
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

            if ("conference".equals(name)) {
                // The value must be a nested element, since it is cast to SoapObject and handed to
                // the DTO's own load.
                MobileUpdatePeriodicalConferenceSessionForEditDTO tConference = createSoapObject(MobileUpdatePeriodicalConferenceSessionForEditDTO.class, (SoapObject) val);
                tConference.loadFromSoapObject((SoapObject) val);
                // Assigned after loading completes. With several "conference" elements, the last
                // one read is kept.
                mConference = tConference;
            }

        }

    }

}
