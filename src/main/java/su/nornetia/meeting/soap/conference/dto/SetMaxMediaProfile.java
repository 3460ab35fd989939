/*
 * Request DTO naming a session participant and the highest media profile number allowed for it.
 * The participant ID is written as a nested child named participantId and the profile as an
 * integer property maxMediaProfile, each only when non-null. Load matches both by name in any
 * order. Base-class data is handled through super first.
 */
package su.nornetia.meeting.soap.conference.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

/**
 * Установка максимально поддерживаемого профиля
 */
public class SetMaxMediaProfile extends ComplexSoapObject {

    /**
     * ID участника, для которого задаётся максимально поддерживаемый профиль
     */
    public ConferenceSessionParticipantId mParticipantId;

    /**
     * Максимально поддерживаемый профиль
     */
    public Integer mMaxMediaProfile;

    public SetMaxMediaProfile() {
        super();
    }

    public SetMaxMediaProfile(
            ConferenceSessionParticipantId participantId,
            Integer maxMediaProfile
    ) {
        mParticipantId = participantId;
        mMaxMediaProfile = maxMediaProfile;
    }

    @Override
    public void saveToSoapObject(SoapObject soapObject) {
        super.saveToSoapObject(soapObject);

        if (mParticipantId != null) {
            SoapObject propertySoapObject = new SoapObject("", "participantId");
            mParticipantId.saveToSoapObject(propertySoapObject);
            soapObject.addSoapObject(propertySoapObject);
        }

        // A null profile is omitted, so the message carries no maxMediaProfile element at all
        // rather than a zero.
        if (mMaxMediaProfile != null) {
            soapObject.addProperty("maxMediaProfile", mMaxMediaProfile);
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

            if (propertyName == null && propertyValue instanceof SoapObject) {
                // A nested child without a property name is matched by its own element name
                // instead.
                propertyName = ((SoapObject) propertyValue).getName();
            }

            if ("participantId".equals(propertyName)) {
                ConferenceSessionParticipantId participantId = createSoapObject(ConferenceSessionParticipantId.class, (SoapObject) propertyValue);
                participantId.loadFromSoapObject((SoapObject) propertyValue);
                mParticipantId = participantId;
            }

            if ("maxMediaProfile".equals(propertyName)) {
                try {
                    // Text that is not a whole number, such as "high" or "2.5", loads as 0, while
                    // a missing property leaves the field null. After a load, 0 and null therefore
                    // mean different things.
                    mMaxMediaProfile = Integer.parseInt(propertyValue.toString());
                }
                catch (NumberFormatException e) {
                    mMaxMediaProfile = 0;
                }
            }
        }
    }
}
