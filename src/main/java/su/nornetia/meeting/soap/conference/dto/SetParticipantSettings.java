/*
 * Wraps one settings object as the request payload: saveToSoapObject writes it as a child element
 * named "settings" after whatever the base class writes, and loadFromSoapObject reads it back by
 * scanning every property for that name.
 */
package su.nornetia.meeting.soap.conference.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class SetParticipantSettings extends ComplexSoapObject {
    public MobileUpdateParticipantsSettingsDTO mSettings;

    public SetParticipantSettings() {}

    public SetParticipantSettings(MobileUpdateParticipantsSettingsDTO settings) {
        mSettings = settings;
    }

    @Override
    public void saveToSoapObject(final SoapObject soapObject) {
        super.saveToSoapObject(soapObject);

        // A null settings field writes no element at all, so the request carries only what the
        // base class adds.
        if (mSettings != null) {
            final SoapObject so = new SoapObject("", "settings");
            mSettings.saveToSoapObject(so);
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
            // A nested object can arrive with no name in its PropertyInfo, so the nested object's
            // own element name is used for matching instead.
            if (name == null && value instanceof SoapObject) {
                name = ((SoapObject) value).getName();
            }


            if ("settings".equals(name)) {
                // If several "settings" elements arrive, each replaces the previous one, so the
                // last one wins.
                final MobileUpdateParticipantsSettingsDTO obj = createSoapObject(MobileUpdateParticipantsSettingsDTO.class, (SoapObject) value);
                obj.loadFromSoapObject((SoapObject) value);
                mSettings = obj;
            }

        }
    }
}
