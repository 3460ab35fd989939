/*
 * Request body holding one conference session identifier for fetching a periodical session to
 * edit, mapped to and from a ksoap2 SoapObject. The identifier is written as a child element
 * "conferenceSessionId" that the identifier fills itself. Loading scans every property for that
 * name, builds a fresh ConferenceSessionId through createSoapObject and lets it read its own
 * fields.
 */
package su.nornetia.meeting.soap.newMobileApp.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class GetPeriodicalConferenceSessionForEdit extends ComplexSoapObject {

    public ConferenceSessionId mConferenceSessionId;

    public GetPeriodicalConferenceSessionForEdit() {
    }

    public GetPeriodicalConferenceSessionForEdit(ConferenceSessionId mConferenceSessionId) {
        this.mConferenceSessionId = mConferenceSessionId;
    }

    @Override
    public void saveToSoapObject(SoapObject parent) {
        super.saveToSoapObject(parent);
        // A null identifier adds no element at all rather than an empty one.
        if (mConferenceSessionId != null) {
            SoapObject complexObject = new SoapObject("", "conferenceSessionId");
            mConferenceSessionId.saveToSoapObject(complexObject);
            parent.addSoapObject(complexObject);
        }
    }

    @Override
    public void loadFromSoapObject(SoapObject parent) {
        super.loadFromSoapObject(parent);
        PropertyInfo info = new PropertyInfo();

        for (int i = 0, count = parent.getPropertyCount(); i < count; ++i) {
            parent.getPropertyInfo(i, info);
            Object value = info.getValue();
            String propertyName = info.name;
            if (propertyName == null && value instanceof SoapObject) {
                propertyName = ((SoapObject) value).getName();
            }

            // The matching value must be a SoapObject for the cast below; if the element appears
            // twice, the later one overwrites the earlier.
            if ("conferenceSessionId".equals(propertyName)) {
                ConferenceSessionId object = createSoapObject(ConferenceSessionId.class, (SoapObject) value);
                object.loadFromSoapObject((SoapObject) value);
                mConferenceSessionId = object;
            }
        }
    }
}
