/*
 * Moves a conference alert's start date, duration and message between the object and a SOAP
 * element. Save lets the parent write first, then adds each non-null field as a named property.
 * Load lets the parent read first, then scans every property and matches it by name, so order does
 * not matter and a repeated name keeps its last value.
 */
package su.nornetia.meeting.soap.media.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * Alert shown to the participants of a conference: its message, start date and duration.
 */
public class ConferenceAlertDTO extends IvcsDTO {

    public String mStartDate;
    public Long mDuration;
    public String mMessage;

    public ConferenceAlertDTO() {
    }

    @Override
    public void saveToSoapObject(SoapObject aSoapObject) {
        super.saveToSoapObject(aSoapObject);

        // save startDate
        if (mStartDate != null) {
            aSoapObject.addProperty("startDate", mStartDate);
        }

        // save duration
        if (mDuration != null) {
            aSoapObject.addProperty("duration", mDuration);
        }

        // save message
        if (mMessage != null) {
            aSoapObject.addProperty("message", mMessage);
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
            // An unnamed nested entry is matched by its element name instead.
            if ((name == null) && (val instanceof SoapObject)) {
                name = ((SoapObject) val).getName();
            }

            if ("startDate".equals(name)) {
                // Plain text is kept as sent. A nested element in place of text yields an empty
                // string, as message does below.
                if (!(val instanceof SoapObject)) {
                    mStartDate = String.valueOf(val.toString());

                } else {
                    mStartDate = "";
                }

            }
            if ("duration".equals(name)) {
                try {
                    // Text that is not a whole number, such as "5.5" or "", loads as 0, which
                    // looks the same as a real zero duration.
                    mDuration = Long.parseLong(val.toString());
                } catch (java.lang.NumberFormatException e) {
                    mDuration = 0L;
                }

            }
            if ("message".equals(name)) {
                if (!(val instanceof SoapObject)) {
                    mMessage = String.valueOf(val.toString());

                } else {
                    mMessage = "";
                }

            }

        }

    }

}
