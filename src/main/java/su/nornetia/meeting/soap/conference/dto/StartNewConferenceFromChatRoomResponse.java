/*
 * Holds the session id returned in the reply as a nested "return" element. Saving adds it only
 * when it is set, and loading takes it from whichever property carries that name.
 */
package su.nornetia.meeting.soap.conference.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class StartNewConferenceFromChatRoomResponse extends ComplexSoapObject {
    public ConferenceSessionId mReturn;

    public StartNewConferenceFromChatRoomResponse() {}

    public StartNewConferenceFromChatRoomResponse(ConferenceSessionId _return) {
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
            // When the PropertyInfo name is null, the nested object's own name stands in.
            if (name == null && value instanceof SoapObject) {
                name = ((SoapObject) value).getName();
            }


            if ("return".equals(name)) {
                // Created through the base helper and then filled from the same nested object;
                // properties with other names are ignored, and a repeated "return" keeps the last
                // one.
                final ConferenceSessionId obj = createSoapObject(ConferenceSessionId.class, (SoapObject) value);
                obj.loadFromSoapObject((SoapObject) value);
                mReturn = obj;
            }

        }
    }
}
