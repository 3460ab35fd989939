/*
 * Carries one MobileCreateConferenceDTO as a nested element named conference. Saving adds the
 * element only when a conference is set. Loading lets the parent read first, then takes each
 * property named conference, so the last one found wins.
 */
package su.nornetia.meeting.soap.newMobileApp.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class CreateConference extends ComplexSoapObject {

    public MobileCreateConferenceDTO mConference;

    public CreateConference() {
    }

    public CreateConference(MobileCreateConferenceDTO conference) {
        mConference = conference;
    }

    @Override
    public void saveToSoapObject(SoapObject soapObject) {
        super.saveToSoapObject(soapObject);
        if (mConference != null) {
            SoapObject conference = new SoapObject("", "conference");
            mConference.saveToSoapObject(conference);
            soapObject.addSoapObject(conference);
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
            // Properties with no name are matched by the element name of the nested object they
            // hold. A plain value with no name keeps a null name and matches nothing.
            if (tagName == null) {
                if (object instanceof SoapObject) {
                    tagObject = ((SoapObject) object);
                    tagName = tagObject.getName();
                }
            }
            if ("conference".equals(tagName)) {
                // The cast means a conference property has to be a nested element.
                MobileCreateConferenceDTO conference = createSoapObject(MobileCreateConferenceDTO.class, (SoapObject) object);
                conference.loadFromSoapObject((SoapObject) object);
                mConference = conference;
            }
        }
    }
}
