/*
 * Request DTO pairing one session participant ID with that participant's own permission settings,
 * exchanged as two nested SoapObject children named participantId and permissions. Save adds each
 * child only when its field is non-null. Load walks every property in any order, dispatches by
 * name and rebuilds each object from its child. Both methods run the base-class step through super
 * first.
 */
package su.nornetia.meeting.soap.conference.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

/**
 * Установка настроек для участника
 */
public class SetCustomParticipantPermissions extends ComplexSoapObject {

    /**
     * ID участника сессии
     */
    public ConferenceSessionParticipantId mParticipantId;

    /**
     * Новые настройки участника
     */
    public MobileCustomParticipantPermissionsDTO mPermissions;

    public SetCustomParticipantPermissions() {
        super();
    }

    public SetCustomParticipantPermissions(
            ConferenceSessionParticipantId participantId,
            MobileCustomParticipantPermissionsDTO permissions
            ) {
        mParticipantId = participantId;
        mPermissions = permissions;
    }

    @Override
    public void saveToSoapObject(SoapObject soapObject) {
        super.saveToSoapObject(soapObject);

        // The participant ID is always written before the permissions, so the element order is
        // fixed no matter which field was set first.
        if (mParticipantId != null) {
            SoapObject propertySoapObject = new SoapObject("", "participantId");
            mParticipantId.saveToSoapObject(propertySoapObject);
            soapObject.addSoapObject(propertySoapObject);
        }

        if (mPermissions != null) {
            SoapObject propertySoapObject = new SoapObject("", "permissions");
            mPermissions.saveToSoapObject(propertySoapObject);
            soapObject.addSoapObject(propertySoapObject);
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

            // Children added as nested objects may carry no property name, so the child's own
            // element name, given when save created it, is used for matching.
            if (propertyName == null && propertyValue instanceof SoapObject) {
                propertyName = ((SoapObject) propertyValue).getName();
            }

            if ("participantId".equals(propertyName)) {
                // Each child is cast to SoapObject, built through createSoapObject and only then
                // filled from its own properties. A repeated participantId replaces the earlier
                // one.
                ConferenceSessionParticipantId participantId = createSoapObject(ConferenceSessionParticipantId.class, (SoapObject) propertyValue);
                participantId.loadFromSoapObject((SoapObject) propertyValue);
                mParticipantId = participantId;
            }

            if ("permissions".equals(propertyName)) {
                MobileCustomParticipantPermissionsDTO permissions = createSoapObject(MobileCustomParticipantPermissionsDTO.class, (SoapObject) propertyValue);
                permissions.loadFromSoapObject((SoapObject) propertyValue);
                mPermissions = permissions;
            }
        }
    }
}
