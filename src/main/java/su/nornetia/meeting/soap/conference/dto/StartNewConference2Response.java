/*
 * Carries the conference session id returned by the call, stored under "return" as a nested
 * element. Saving writes it only when it is present, and loading picks it out of the properties by
 * that name.
 */
package su.nornetia.meeting.soap.conference.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class StartNewConference2Response extends ComplexSoapObject {
    public ConferenceSessionId mReturn;

    public StartNewConference2Response() {}

    public StartNewConference2Response(ConferenceSessionId _return) {
        mReturn = _return;
    }

    @Override
    public void saveToSoapObject(final SoapObject soapObject) {
        super.saveToSoapObject(soapObject);

        if (mReturn != null) {
            final SoapObject so = new SoapObject("", "return");
            mReturn.saveToSoapObject(so);
            soapObject.addSoapObject(so);
        }
    }

    @Override
    public void loadFromSoapObject(final SoapObject soapObject) {
        super.loadFromSoapObject(soapObject);


        final PropertyInfo pi = new PropertyInfo();
        for (int i = 0, count = soapObject.getPropertyCount(); i < count; i++) {
            soapObject.getPropertyInfo(i, pi);

            final Object value = pi.getValue();
            String name = pi.name;
            // Matching falls back to the nested object's element name when the PropertyInfo has
            // none.
            if (name == null && value instanceof SoapObject) {
                name = ((SoapObject) value).getName();
            }


            if ("return".equals(name)) {
                // Built through createSoapObject and then populated from the same nested object,
                // and a repeated "return" element replaces the earlier value.
                final ConferenceSessionId obj = createSoapObject(ConferenceSessionId.class, (SoapObject) value);
                obj.loadFromSoapObject((SoapObject) value);
                mReturn = obj;
            }

        }
    }
}
