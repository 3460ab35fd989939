/*
 * Extends a conference session id with an optional session number, written and read as the
 * sessionNumber property after the parent class has handled its own fields.
 */
package su.nornetia.meeting.soap.newMobileApp.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class PlannedConferenceSessionId extends ConferenceSessionId {
    public Integer mSessionNumber;


    /* Constructors */
    public PlannedConferenceSessionId() {
        super();
    }

    public PlannedConferenceSessionId(Integer sessionNumber) {
        mSessionNumber = sessionNumber;
    }


    /* Save and load */
    @Override
    public void saveToSoapObject(SoapObject object) {
        super.saveToSoapObject(object);
        // Nothing is written for a null number, so the property is absent rather than empty.
        if (mSessionNumber != null) {
            object.addProperty("sessionNumber", mSessionNumber);
        }

    }

    @Override
    public void loadFromSoapObject(SoapObject object) {
        super.loadFromSoapObject(object);
        PropertyInfo propertyInfo = new PropertyInfo();
        for (int i = 0, propertyCount = object.getPropertyCount(); i < propertyCount; i++) {
            object.getPropertyInfo(i, propertyInfo);
            Object value = propertyInfo.getValue();
            String name = propertyInfo.name;
            // An unnamed property falls back to the name of the nested element it carries.
            if (name == null && value instanceof SoapObject) {
                name = ((SoapObject) value).getName();
            }
            if ("sessionNumber".equals(name)) {
                Integer property;
                try {
                    // Text that is not an integer, such as 2a, becomes 0, so 0 can also mean an
                    // unreadable number.
                    property = Integer.parseInt(value.toString());
                } catch (NumberFormatException e) {
                    property = 0;
                }
                mSessionNumber = property;
            }
        }
    }
}
