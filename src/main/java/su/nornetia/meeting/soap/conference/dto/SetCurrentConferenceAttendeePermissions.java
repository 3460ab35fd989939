/*
 * Request DTO holding the default attendee permissions for the current conference, carried as one
 * nested SoapObject child named attendeePermissions. Save writes that child only when the field is
 * set. Load scans every property, picks the one with that name and rebuilds the permissions object
 * from it. In both directions, base-class data goes through super before this class's own field.
 */
package su.nornetia.meeting.soap.conference.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

/**
 * Установка настроек для участников (не настроенных индивидуально)
 */
public class SetCurrentConferenceAttendeePermissions extends ComplexSoapObject {

    /**
     * Новые настройки участников по-умолчанию
     */
    public MobileAttendeePermissionsDTO mAttendeePermissions;

    public SetCurrentConferenceAttendeePermissions() {
        super();
    }

    public SetCurrentConferenceAttendeePermissions(
            MobileAttendeePermissionsDTO attendeePermissions
            ) {
        mAttendeePermissions = attendeePermissions;
    }

    @Override
    public void saveToSoapObject(SoapObject soapObject) {
        super.saveToSoapObject(soapObject);

        // When the field is null, no element is written, and loading such a message leaves the
        // field null.
        if (mAttendeePermissions != null) {
            SoapObject propertySoapObject = new SoapObject("", "attendeePermissions");
            mAttendeePermissions.saveToSoapObject(propertySoapObject);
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

            // A nested child added without a property name is still matched by the element name it
            // was created with, as in new SoapObject("", "attendeePermissions").
            if (propertyName == null && propertyValue instanceof SoapObject) {
                propertyName = ((SoapObject) propertyValue).getName();
            }

            if ("attendeePermissions".equals(propertyName)) {
                MobileAttendeePermissionsDTO attendeePermissions = createSoapObject(MobileAttendeePermissionsDTO.class, (SoapObject) propertyValue);
                attendeePermissions.loadFromSoapObject((SoapObject) propertyValue);
                mAttendeePermissions = attendeePermissions;
            }
        }
    }
}
