/*
 * Extends a conference session id with a session number and maps it to and from a ksoap2
 * SoapObject, with the parent's fields handled first by super and then sessionNumber.
 */
package su.nornetia.meeting.soap.inquiry.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.util.crashlytics.CrashlyticsService;

public class PlannedConferenceSessionId extends ConferenceSessionId {
    public  Integer mSessionNumber;

    public PlannedConferenceSessionId () {

    }

    public PlannedConferenceSessionId (Integer sessionNumber) {
        mSessionNumber = sessionNumber;
    }

    @Override
    public void saveToSoapObject(SoapObject soapObject){
        super.saveToSoapObject(soapObject);

        // Only a non-null number is written, so an id built with the no-argument constructor sends
        // no sessionNumber.
        if (mSessionNumber != null)
            soapObject.addProperty("sessionNumber", mSessionNumber);
    }

    @Override
    public void loadFromSoapObject(SoapObject soapObject) {
        super.loadFromSoapObject(soapObject);
        PropertyInfo pi = new PropertyInfo();
        int count = soapObject.getPropertyCount();
        for (int i = 0; i < count; i++) {
            soapObject.getPropertyInfo(i, pi);
            Object protoValue = pi.getValue();
            String name = pi.name;
            // Unnamed nested properties are matched by their own element name.
            if (name == null && protoValue instanceof SoapObject) {
                name = ((SoapObject)protoValue).getName();
            }
            if ("sessionNumber".equals(name)) {
                try {
                    // Bad text such as "x1" is reported through CrashlyticsService and the number
                    // becomes 0, so loading continues.
                    mSessionNumber = Integer.parseInt(protoValue.toString());
                } catch (NumberFormatException ex) {
                    CrashlyticsService.logException(ex);
                    mSessionNumber = 0;
                }
            }
        }
    }
}
