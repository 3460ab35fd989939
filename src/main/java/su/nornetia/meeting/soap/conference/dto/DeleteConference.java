/*
 * Carries one ConferenceId in a child element named conferenceId. Saving runs the
 * ComplexSoapObject step, then nests the id's own output. Loading scans the element's properties;
 * for the conferenceId child it creates an id through createSoapObject and fills it from that
 * child.
 */
package su.nornetia.meeting.soap.conference.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class DeleteConference extends ComplexSoapObject {

    public ConferenceId mConferenceId;


    public DeleteConference() {
    }

    public DeleteConference(ConferenceId mConferenceId) {
        this.mConferenceId = mConferenceId;
    }

    @Override
    public void saveToSoapObject(SoapObject soapObject) {
        super.saveToSoapObject(soapObject);
        if (mConferenceId != null) {
            // This element name must equal the tag tested in loadFromSoapObject, or the loader
            // will not find the saved id. A null id writes nothing.
            SoapObject conferenceId = new SoapObject("", "conferenceId");
            mConferenceId.saveToSoapObject(conferenceId);
            soapObject.addSoapObject(conferenceId);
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
            // Unnamed properties are named after their nested element if they are one; all others
            // never match.
            if (tagName == null) {
                if (object instanceof SoapObject) {
                    tagObject = ((SoapObject) object);
                    tagName = tagObject.getName();
                }
            }
            if ("conferenceId".equals(tagName)) {
                // Because of the cast, the property must hold a nested SoapObject. A repeated
                // conferenceId tag overwrites the earlier id.
                ConferenceId conferenceId = createSoapObject(ConferenceId.class, (SoapObject) object);
                conferenceId.loadFromSoapObject((SoapObject) object);
                mConferenceId = conferenceId;
            }
        }
    }
}
