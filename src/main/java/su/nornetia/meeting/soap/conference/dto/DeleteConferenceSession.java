/*
 * Carries a ConferenceSessionId inside a child element named conferenceSessionId. saveToSoapObject
 * writes the ComplexSoapObject part, then nests the id's own output when the id is set.
 * loadFromSoapObject visits each property and rebuilds the id only from the child bearing that
 * name.
 */
package su.nornetia.meeting.soap.conference.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class DeleteConferenceSession extends ComplexSoapObject {

    public ConferenceSessionId mConferenceSessionId;

    public DeleteConferenceSession() {
    }

    public DeleteConferenceSession(ConferenceSessionId mConferenceSessionId) {
        this.mConferenceSessionId = mConferenceSessionId;
    }

    @Override
    public void saveToSoapObject(SoapObject soapObject) {
        super.saveToSoapObject(soapObject);
        if (mConferenceSessionId != null) {
            // The empty namespace and the name conferenceSessionId match what the loader compares
            // against, so it finds the id in saved output. A null id leaves the element out, and
            // the loaded field stays null.
            SoapObject conferenceSessionId = new SoapObject("", "conferenceSessionId");
            mConferenceSessionId.saveToSoapObject(conferenceSessionId);
            soapObject.addSoapObject(conferenceSessionId);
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
            // Names come from the nested element when PropertyInfo has none. Unnamed values that
            // are not elements are passed over.
            if (tagName == null) {
                if (object instanceof SoapObject) {
                    tagObject = ((SoapObject) object);
                    tagName = tagObject.getName();
                }
            }
            if ("conferenceSessionId".equals(tagName)) {
                // Because of the cast, the property must be a nested SoapObject. The new id is
                // filled by its own loader, and a later property with the same name replaces it.
                ConferenceSessionId sessionId = createSoapObject(ConferenceSessionId.class, (SoapObject) object);
                sessionId.loadFromSoapObject((SoapObject) object);
                mConferenceSessionId = sessionId;
            }
        }
    }
}
