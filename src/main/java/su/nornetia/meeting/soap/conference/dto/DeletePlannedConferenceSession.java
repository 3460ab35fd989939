/*
 * Carries a PlannedConferenceSessionId in a child element named plannedConferenceSessionId. On
 * save, the ComplexSoapObject part is written first and the id, if set, is nested after it. On
 * load, every property is scanned, and the one with that name is turned into an id through
 * createSoapObject and the id's own loadFromSoapObject.
 */
package su.nornetia.meeting.soap.conference.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class DeletePlannedConferenceSession extends ComplexSoapObject {

    public PlannedConferenceSessionId mPlannedConferenceSessionId;

    public DeletePlannedConferenceSession() {
    }

    public DeletePlannedConferenceSession(PlannedConferenceSessionId sessionId) {
        mPlannedConferenceSessionId = sessionId;
    }

    @Override
    public void saveToSoapObject(SoapObject soapObject) {
        super.saveToSoapObject(soapObject);
        if (mPlannedConferenceSessionId != null) {
            // The child's name must stay identical to the tag the loader compares against, or
            // saved ids would not be read back. A null id adds no element.
            SoapObject plannedConferenceSessionId = new SoapObject("", "plannedConferenceSessionId");
            mPlannedConferenceSessionId.saveToSoapObject(plannedConferenceSessionId);
            soapObject.addSoapObject(plannedConferenceSessionId);
        }
    }

    @Override
    public void loadFromSoapObject(SoapObject soapObject) {
        super.loadFromSoapObject(soapObject);
        String tagName;
        SoapObject tagObject;
        Object object;
        PropertyInfo inPropertyInfo = new PropertyInfo();
        for (int i = 0, count = soapObject.getPropertyCount(); i < count; i++) {
            soapObject.getPropertyInfo(i, inPropertyInfo);
            object = inPropertyInfo.getValue();
            tagName = inPropertyInfo.name;
            // An unnamed property is named after its nested element when it is one; otherwise it
            // matches nothing.
            if (tagName == null) {
                if (object instanceof SoapObject) {
                    tagObject = ((SoapObject) object);
                    tagName = tagObject.getName();
                }
            }
            if ("plannedConferenceSessionId".equals(tagName)) {
                // The cast requires a nested SoapObject. When the tag occurs twice, the later id
                // wins.
                PlannedConferenceSessionId sessionId = createSoapObject(PlannedConferenceSessionId.class, (SoapObject) object);
                sessionId.loadFromSoapObject((SoapObject) object);
                mPlannedConferenceSessionId = sessionId;
            }
        }
    }
}
