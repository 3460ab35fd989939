/*
 * Request DTO that grants or removes moderator rights for a list of session participants. Save
 * emits one nested participantIds child for each non-null ID, in list order, then adds the
 * isModerator flag when it is set. Load rebuilds the list by appending each participantIds child
 * and reads the flag. Base-class data is handled through super first.
 */
package su.nornetia.meeting.soap.conference.dto;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

/**
 * Запрос на установку или снятие полномочий модератора
 */
public class SetModerators extends ComplexSoapObject {

    /**
     * ID участников конференции, которым устанавливаются полномочия модератора
     */
    public List<ConferenceSessionParticipantId> mParticipantIds = new ArrayList<>();

    /**
     * Флаг: true - установка полномочий модератора, false - снятие полномочий модератора
     */
    public Boolean mIsModerator;

    public SetModerators() {
        super();
    }

    public SetModerators(
            List<ConferenceSessionParticipantId> participantIds,
            Boolean isModerator
            ) {
        // The list is stored as given, not copied. It must be non-null, since saveToSoapObject
        // iterates it.
        mParticipantIds = participantIds;
        mIsModerator = isModerator;
    }

    @Override
    public void saveToSoapObject(SoapObject soapObject) {
        super.saveToSoapObject(soapObject);

        for (ConferenceSessionParticipantId participantId : mParticipantIds) {
            if (participantId != null) {
                SoapObject propertySoapObject = new SoapObject("", "participantIds");
                participantId.saveToSoapObject(propertySoapObject);
                soapObject.addSoapObject(propertySoapObject);
            }
        }

        if (mIsModerator != null) {
            // When the flag is null, the element is left out, and a load of that message leaves
            // mIsModerator null.
            soapObject.addProperty("isModerator", mIsModerator);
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
                propertyName = ((SoapObject) propertyValue).getName();
            }

            if ("participantIds".equals(propertyName)) {
                ConferenceSessionParticipantId participantId = createSoapObject(ConferenceSessionParticipantId.class, (SoapObject) propertyValue);
                participantId.loadFromSoapObject((SoapObject) propertyValue);
                // IDs are appended to whatever the list already holds, so two participantIds
                // children add two entries, and a reused object keeps its earlier ones.
                mParticipantIds.add(participantId);
            }

            if ("isModerator".equals(propertyName)) {
                try {
                    // parseBoolean returns true only for "true" in any letter case, so "1" or
                    // "yes" load as false.
                    mIsModerator = Boolean.parseBoolean(propertyValue.toString());
                }
                catch (NumberFormatException e) {
                    mIsModerator = false;
                }
            }
        }
    }
}
