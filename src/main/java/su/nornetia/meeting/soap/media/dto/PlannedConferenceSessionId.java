/*
 * Adds a session number to the conference session identifier and carries it as a sessionNumber
 * property. The superclass writes and reads its own part of the same SoapObject before this class
 * adds sessionNumber or scans for it.
 */
package su.nornetia.meeting.soap.media.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * DTO for class PlannedConferenceSessionId
 */

public class PlannedConferenceSessionId extends ConferenceSessionId {
    /**
     * Left out of the saved object when null; on load it is set only if a sessionNumber property
     * is present.
     */
    public Integer mSessionNumber;

    public PlannedConferenceSessionId() {
        super();
    }

    public PlannedConferenceSessionId(Integer paramSessionNumber) {
        super();
        mSessionNumber = paramSessionNumber;
    }

    /**
     * Save object to SoapObject
     */
    @Override
    public void saveToSoapObject(org.ksoap2.serialization.SoapObject myobject) {
        super.saveToSoapObject(myobject);
        if (mSessionNumber != null) {
            myobject.addProperty("sessionNumber", mSessionNumber);
        }
    }

    /**
     * Load object from SoapObject
     */
    @Override
    public void loadFromSoapObject(org.ksoap2.serialization.SoapObject mysoapobject) {
        super.loadFromSoapObject(mysoapobject);
        PropertyInfo info = new PropertyInfo();
        int count = mysoapobject.getPropertyCount();
        for (int i = 0; i < count; i++) {
            // One PropertyInfo is reused for every index, and getPropertyInfo fills it with the
            // entry at position i.
            mysoapobject.getPropertyInfo(i, info);
            Object obj = info.getValue();

            if (info.name == null && obj instanceof SoapObject) {
                info.name = ((SoapObject) obj).getName();
            }

            // "7" parses to 7; text like "seven", empty text or a value beyond int range such as
            // "3000000000" throws NumberFormatException, and the number becomes 0. If the property
            // repeats, the last value wins.
            if ("sessionNumber".equals(info.name)) {
                try {
                    mSessionNumber = Integer.parseInt(obj.toString());
                } catch (NumberFormatException nf) {
                    mSessionNumber = (int) 0;
                }
            }
        }
    }
}
