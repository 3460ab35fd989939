/*
 * Request body asking about a single conference, holding its ConferenceId as a child element named
 * "conferenceId". saveToSoapObject adds that element only when the identifier is set.
 * loadFromSoapObject rebuilds the identifier from the property with the same name by creating it
 * through createSoapObject and letting it parse itself.
 */
package su.nornetia.meeting.soap.newMobileApp.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class HasConferenceRecord extends ComplexSoapObject {

    public ConferenceId mConferenceId;

    public HasConferenceRecord() {
    }

    public HasConferenceRecord(ConferenceId mConferenceId) {
        this.mConferenceId = mConferenceId;
    }

    @Override
    public void saveToSoapObject(SoapObject parent) {
        super.saveToSoapObject(parent);
        // No element is written for a null identifier.
        if (mConferenceId != null) {
            SoapObject complexObject = new SoapObject("", "conferenceId");
            mConferenceId.saveToSoapObject(complexObject);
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
            // An unnamed nested element is matched through its own element name.
            if (propertyName == null && value instanceof SoapObject) {
                propertyName = ((SoapObject) value).getName();
            }

            // The cast requires the matching value to be a SoapObject; the last matching element
            // wins.
            if ("conferenceId".equals(propertyName)) {
                ConferenceId object = createSoapObject(ConferenceId.class, (SoapObject) value);
                object.loadFromSoapObject((SoapObject) value);
                mConferenceId = object;
            }
        }
    }
}
