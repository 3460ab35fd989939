/*
 * Request that sets the media state of one conference participant. The participant identifier goes
 * under arg0 as a nested element, and the state goes under arg1 as text. Loading reads both back
 * by those names and leaves a field untouched when its name is absent.
 */
package su.nornetia.meeting.soap.media.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class SetParticipantMediaState extends ComplexSoapObject {

    public ConferenceSessionParticipantId mArg0;
    public MediaState mArg1;

    public SetParticipantMediaState() {
    }

    public SetParticipantMediaState(ConferenceSessionParticipantId id, MediaState state) {
        mArg0 = id;
        mArg1 = state;
    }

    public void saveToSoapObject(SoapObject soapObject) {
        super.saveToSoapObject(soapObject);

        if (mArg0 != null) {
            // The identifier writes its own fields into this empty-namespace child, which is then
            // attached to the request.
            SoapObject soapObject2 = new SoapObject("", "arg0");
            mArg0.saveToSoapObject(soapObject2);
            soapObject.addSoapObject(soapObject2);
        }
        if (mArg1 != null)
            soapObject.addProperty("arg1", mArg1.saveToString());
    }

    public void loadFromSoapObject(SoapObject soapObject) {
        super.loadFromSoapObject(soapObject);

        PropertyInfo info = new PropertyInfo();
        for (int i = 0, count = soapObject.getPropertyCount(); i < count; ++i) {
            soapObject.getPropertyInfo(i, info);
            Object object = info.getValue();
            String name = info.getName() != null ? info.getName() :
                ((object instanceof SoapObject) ? ((SoapObject) object).getName(): null);

            if ("arg0".equals(name)) {
                // Expects arg0 to arrive as a nested element. The instance comes from the
                // inherited createSoapObject and is then filled from that element.
                ConferenceSessionParticipantId dto = 
                    createSoapObject(ConferenceSessionParticipantId.class, (SoapObject) object);
                dto.loadFromSoapObject((SoapObject) object);
                mArg0 = dto; 
            }
            if ("arg1".equals(name)) {
                MediaState dto = new MediaState(); 
                dto.loadFromString(object.toString());
                mArg1 = dto; 
            }
        }
    }

}
