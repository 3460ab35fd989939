/*
 * Pairs a ConferenceSessionParticipantId with a hand-raised flag. The id travels as a nested
 * participantId element and the flag as an isHandUp property. Saving writes the ComplexSoapObject
 * part, then each set field in that order. Loading scans all properties and fills whichever of the
 * two tags it finds, in any order.
 */
package su.nornetia.meeting.soap.conference.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class DoHandUpAsModerator extends ComplexSoapObject {

    public ConferenceSessionParticipantId mParticipantId;
    public Boolean mIsHandUp;

    public DoHandUpAsModerator() {
    }

    public DoHandUpAsModerator(ConferenceSessionParticipantId id, Boolean isHandUp) {
        mParticipantId = id;
        mIsHandUp = isHandUp;
    }

    @Override
    public void saveToSoapObject(SoapObject soapObject) {
        super.saveToSoapObject(soapObject);
        if (mParticipantId != null) {
            // The element is named participantId, the same tag the loader matches. A null id
            // writes nothing.
            SoapObject participantId = new SoapObject("", "participantId");
            mParticipantId.saveToSoapObject(participantId);
            soapObject.addSoapObject(participantId);
        }
        // Each field is written independently, so either can be absent; the loader then leaves
        // that field null.
        if (mIsHandUp != null) {
            soapObject.addProperty("isHandUp", mIsHandUp);
        }
    }

    @Override
    public void loadFromSoapObject(SoapObject soapObject) {
        super.loadFromSoapObject(soapObject);
        String tagName;
        SoapObject tagObject;
        Object object;
        PropertyInfo inPropertyInfo = new PropertyInfo();
        for (int i = 0, count = soapObject.getPropertyCount(); i < count; i++) {
            soapObject.getPropertyInfo(i, inPropertyInfo);
            object = inPropertyInfo.getValue();
            tagName = inPropertyInfo.name;
            if (tagName == null) {
                if (object instanceof SoapObject) {
                    tagObject = ((SoapObject) object);
                    tagName = tagObject.getName();
                }
            }
            if ("participantId".equals(tagName)) {
                // The cast requires the participantId property to be a nested SoapObject. The id
                // is created through createSoapObject and filled by its own loader, and a repeated
                // tag replaces it.
                ConferenceSessionParticipantId id = createSoapObject(ConferenceSessionParticipantId.class, (SoapObject) object);
                id.loadFromSoapObject((SoapObject) object);
                mParticipantId = id;
            }
            if ("isHandUp".equals(tagName)) {
                try {
                    // parseBoolean treats only the text true, in any letter case, as true; "yes"
                    // and "1" both give false.
                    mIsHandUp = Boolean.parseBoolean(object.toString());
                } catch (NumberFormatException e) {
                    mIsHandUp = false;
                }
            }
        }
    }
}
