/*
 * Carries the conference number returned when a conference is planned and converts it to and from
 * a ksoap2 SoapObject. Saving adds the number after the base fields, and only when it is set.
 * Loading scans every incoming property and keeps the one named conferenceNumber.
 */
package su.nornetia.meeting.soap.newMobileApp.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * Result of planning a conference: the number by which it can be joined.
 */
public class MobileConferencePlanningDTO extends IvcsDTO {

    public Long mConferenceNumber;

    public MobileConferencePlanningDTO() {
    }

    @Override
    public void saveToSoapObject(SoapObject aSoapObject) {
        super.saveToSoapObject(aSoapObject);

        // save conferenceNumber
        if (mConferenceNumber != null) {
            aSoapObject.addProperty("conferenceNumber", mConferenceNumber);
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
            // A property with no name that holds a nested SoapObject is identified by that
            // object's element name, so the name test below matches both forms.
            if ((name == null) && (val instanceof SoapObject)) {
                name = ((SoapObject) val).getName();
            }

            if ("conferenceNumber".equals(name)) {
                try {
                    mConferenceNumber = Long.parseLong(val.toString());
                } catch (java.lang.NumberFormatException e) {
                    // Text that is not a whole number, such as "12.5" or an empty string, is
                    // stored as 0 rather than left null.
                    mConferenceNumber = 0L;
                }

            }

        }

    }

}
