/*
 * Request that carries a conference participant id and a disablePublication flag. The participant
 * id travels as a nested "participantId" element, and EntityId writes its own "id" property inside
 * that element. The flag travels as a plain property. Null fields are left out on save, and a
 * field stays null on load when its property is absent.
 */
package su.nornetia.meeting.soap.chat.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class RemoveAllMessages extends ComplexSoapObject {
    public ConferenceSessionParticipantId mParticipantId;
    /**
     * The flag is boxed so that a null value omits the property from the request instead of
     * sending false.
     */
    public Boolean mDisablePublication;


    /* Constructors */
    public RemoveAllMessages() {
        super();
    }

    public RemoveAllMessages(ConferenceSessionParticipantId participantId, Boolean disablePublication) {
        mParticipantId = participantId;
        mDisablePublication = disablePublication;
    }


    /* Save and load */
    @Override
    public void saveToSoapObject(SoapObject object) {
        super.saveToSoapObject(object);
        if (mParticipantId != null) {
            // A new element with an empty namespace is made on each save, so the participant's id
            // sits one level below the request.
            SoapObject soapObject = new SoapObject("", "participantId");
            mParticipantId.saveToSoapObject(soapObject);
            object.addSoapObject(soapObject);
        }
        if (mDisablePublication != null) {
            object.addProperty("disablePublication", mDisablePublication);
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
            if (name == null && value instanceof SoapObject) {
                name = ((SoapObject) value).getName();
            }
            if ("participantId".equals(name)) {
                // The cast requires this name to carry a nested element. The participant id is
                // then built and filled from that element.
                ConferenceSessionParticipantId property = createSoapObject(ConferenceSessionParticipantId.class, (SoapObject) value);
                property.loadFromSoapObject((SoapObject) value);
                mParticipantId = property;
            }
            if ("disablePublication".equals(name)) {
                Boolean property;
                try {
                    // parseBoolean returns true only for "true" in any letter case, so a value
                    // such as "1" or "yes" sets the flag to false.
                    property = Boolean.parseBoolean(value.toString());
                } catch (NumberFormatException e) {
                    property = false;
                }
                mDisablePublication = property;
            }
        }
    }
}
