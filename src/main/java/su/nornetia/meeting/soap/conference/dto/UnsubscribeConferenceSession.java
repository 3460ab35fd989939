/*
 * Request body that names the conference session to leave, mapped to and from a ksoap2 SoapObject.
 * On save, the parent class writes first, and a nested conferenceSessionId element follows only
 * when the id is set. On load, the parent reads first, then each property is checked for that
 * element and the id is rebuilt from it.
 */
package su.nornetia.meeting.soap.conference.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class UnsubscribeConferenceSession extends ComplexSoapObject {
   
    public UnsubscribeConferenceSession(final ConferenceSessionId mConferenceSessionId) {
        super();
        this.mConferenceSessionId = mConferenceSessionId;
    }
    public UnsubscribeConferenceSession() {
        super();
    }

   
    /**
     * Null after the no-argument constructor; a null id is simply left out of the saved
     * SoapObject.
     */
    public ConferenceSessionId mConferenceSessionId;
    @Override
    public void saveToSoapObject(final SoapObject soapObject) {
        super.saveToSoapObject(soapObject);
        if (this.mConferenceSessionId != null) {
            final SoapObject conferenceSessionIdSoapObject = new SoapObject("", "conferenceSessionId");
            mConferenceSessionId.saveToSoapObject(conferenceSessionIdSoapObject);
            soapObject.addSoapObject(conferenceSessionIdSoapObject);
        }
    }  
    @Override
    public void loadFromSoapObject(final SoapObject soapObject) {
        super.loadFromSoapObject(soapObject);
        final PropertyInfo propertyInfo = new PropertyInfo();
        final int propCount = soapObject.getPropertyCount();
        for (int i = 0; i < propCount; ++i) {
            soapObject.getPropertyInfo(i, propertyInfo);
            String key = propertyInfo.name;
            final Object value = propertyInfo.getValue();
            // A property without a name but holding a nested element is matched by that element's
            // name instead.
            if (key == null && value instanceof SoapObject) {
                key = ((SoapObject) value).getName();
            }
            if ("conferenceSessionId".equals(key)) {
                final ConferenceSessionId id = createSoapObject(ConferenceSessionId.class,
                        (SoapObject) value);
                id.loadFromSoapObject((SoapObject) value);
                this.mConferenceSessionId = id;
            }
        }
    }
}
