/*
 * Request DTO that gives a session participant a new alias. The participant ID goes out as a
 * nested child named participantId and the alias as a text property newName, each only when
 * non-null. Load matches both by name in any order and rebuilds them. Base-class data is handled
 * through super first.
 */
package su.nornetia.meeting.soap.conference.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

/**
 * Установка псевдонима участнику
 */
public class SetParticipantName extends ComplexSoapObject {

    /**
     * ID участника сессии
     */
    public ConferenceSessionParticipantId mParticipantId;

    /**
     * Новый псевдоним
     */
    public String mNewName;

    public SetParticipantName() {
        super();
    }

    public SetParticipantName(
            ConferenceSessionParticipantId participantId,
            String newName
            ) {
        mParticipantId = participantId;
        mNewName = newName;
    }

    @Override
    public void saveToSoapObject(SoapObject soapObject) {
        super.saveToSoapObject(soapObject);

        if (mParticipantId != null) {
            SoapObject propertySoapObject = new SoapObject("", "participantId");
            mParticipantId.saveToSoapObject(propertySoapObject);
            soapObject.addSoapObject(propertySoapObject);
        }

        // A null alias is left out, so loading that message keeps mNewName null, while an empty
        // alias is still sent.
        if (mNewName != null) {
            soapObject.addProperty("newName", mNewName);
        }
    }

    @Override
    public void loadFromSoapObject(SoapObject soapObject) {
        super.loadFromSoapObject(soapObject);
        PropertyInfo propertyInfo = new PropertyInfo();

        int propertiesCount = soapObject.getPropertyCount();
        for (int i = 0; i < propertiesCount; i++) {
            soapObject.getPropertyInfo(i, propertyInfo);

            Object propertyValue = propertyInfo.getValue();
            String propertyName = propertyInfo.name;

            // A nested child that has no property name is matched by its own element name.
            if (propertyName == null && propertyValue instanceof SoapObject) {
                propertyName = ((SoapObject) propertyValue).getName();
            }

            if ("participantId".equals(propertyName)) {
                ConferenceSessionParticipantId participantId = createSoapObject(ConferenceSessionParticipantId.class, (SoapObject) propertyValue);
                participantId.loadFromSoapObject((SoapObject) propertyValue);
                mParticipantId = participantId;
            }

            if ("newName".equals(propertyName)) {
                // A newName entry that arrives as a nested SoapObject instead of a simple value is
                // not read as text, and the alias becomes the empty string.
                if (!(propertyValue instanceof SoapObject)) {
                    mNewName = String.valueOf(propertyValue.toString());
                }
                else {
                    mNewName = "";
                }
            }
        }
    }
}
