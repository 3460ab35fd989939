/*
 * Request body carrying a planned conference session identifier for fetching a periodical planned
 * session to edit. saveToSoapObject writes the identifier as a child element
 * "plannedConferenceSessionId" in an empty namespace and lets the identifier fill it.
 * loadFromSoapObject looks for the same name among the parent's properties, creates the identifier
 * with createSoapObject and has it load itself. The name string appears in both methods and has to
 * match.
 */
package su.nornetia.meeting.soap.newMobileApp.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class GetPeriodicalPlannedConferenceSessionForEdit extends ComplexSoapObject {

    public PlannedConferenceSessionId mPlannedConferenceSessionId;

    public GetPeriodicalPlannedConferenceSessionForEdit() {
    }

    public GetPeriodicalPlannedConferenceSessionForEdit(PlannedConferenceSessionId mPlannedConferenceSessionId) {
        this.mPlannedConferenceSessionId = mPlannedConferenceSessionId;
    }

    @Override
    public void saveToSoapObject(SoapObject parent) {
        super.saveToSoapObject(parent);
        // A missing identifier is omitted from the message instead of sent as an empty element.
        if (mPlannedConferenceSessionId != null) {
            SoapObject complexObject = new SoapObject("", "plannedConferenceSessionId");
            mPlannedConferenceSessionId.saveToSoapObject(complexObject);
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

            // The value is cast to SoapObject, so a matching property must be a nested element; a
            // later duplicate overwrites the earlier one.
            if ("plannedConferenceSessionId".equals(propertyName)) {
                PlannedConferenceSessionId object = createSoapObject(PlannedConferenceSessionId.class, (SoapObject) value);
                object.loadFromSoapObject((SoapObject) value);
                mPlannedConferenceSessionId = object;
            }
        }
    }
}
