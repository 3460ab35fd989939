/*
 * Request that names one conference by id. save nests the ConferenceId as a "conferenceId" child
 * after the base-class properties, and load finds that child by name among all incoming properties
 * and rebuilds the id from it.
 */
package su.nornetia.meeting.soap.newMobileApp.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class GetConferenceForEdit extends ComplexSoapObject {

    /**
     * When null, no conferenceId element is written at all.
     */
    public ConferenceId mConferenceId;

    public GetConferenceForEdit() {
    }

    public GetConferenceForEdit(ConferenceId pConferenceId) {
        mConferenceId = pConferenceId;
    }

    @Override
     public void saveToSoapObject(SoapObject aSoapObject) {
        super.saveToSoapObject(aSoapObject);

        // save conferenceId
        if (mConferenceId != null) {
            SoapObject mConferenceIdSoapObject = new SoapObject("", "conferenceId");
            mConferenceId.saveToSoapObject(mConferenceIdSoapObject);
            aSoapObject.addSoapObject(mConferenceIdSoapObject);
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
            // Nested children may carry no property name, so their element name is used to match.
            if ((name == null) && (val instanceof SoapObject)) {
                name = ((SoapObject) val).getName();
            }

            if ("conferenceId".equals(name)) {
                // The value is cast to SoapObject, so "conferenceId" must arrive as a nested
                // element; a later duplicate replaces an earlier one.
                ConferenceId tConferenceId = createSoapObject(ConferenceId.class, (SoapObject) val);
                tConferenceId.loadFromSoapObject((SoapObject) val);
                mConferenceId = tConferenceId;
            }

        }

    }

}
