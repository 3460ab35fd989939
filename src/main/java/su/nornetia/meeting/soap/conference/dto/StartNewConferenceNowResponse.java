/*
 * Reply that holds one optional session id under "return", stored as a nested element. Saving
 * omits it when null, and loading scans the properties and keeps the last matching one.
 */
package su.nornetia.meeting.soap.conference.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class StartNewConferenceNowResponse extends ComplexSoapObject {
    public ConferenceSessionId mReturn;

    public StartNewConferenceNowResponse() {}

    public StartNewConferenceNowResponse(ConferenceSessionId _return) {
        mReturn = _return;
    }

    @Override
    public void saveToSoapObject(final SoapObject soapObject) {
        super.saveToSoapObject(soapObject);

        // A null id produces no element.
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
            // Falls back to the nested element name when the PropertyInfo carries none.
            if (name == null && value instanceof SoapObject) {
                name = ((SoapObject) value).getName();
            }


            if ("return".equals(name)) {
                // Built through createSoapObject and populated from the same nested object, and
                // other property names are ignored.
                final ConferenceSessionId obj = createSoapObject(ConferenceSessionId.class, (SoapObject) value);
                obj.loadFromSoapObject((SoapObject) value);
                mReturn = obj;
            }

        }
    }
}
