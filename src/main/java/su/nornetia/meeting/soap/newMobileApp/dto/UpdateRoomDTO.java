/*
 * Payload of a room update: text settings, a nested subscription id and questionnaire, and guest
 * and speaker passcodes. On save, each non-null field becomes one property. Strings are written as
 * plain values, and the two nested types become child SoapObjects built by their own
 * saveToSoapObject. Null fields are omitted, so the message carries only the fields that were set.
 * On load, the same names are matched back after the parent class has read its own part.
 */
package su.nornetia.meeting.soap.newMobileApp.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class UpdateRoomDTO extends IvcsDTO {
    public String mName = null;

    public String mDescription = null;

    public String mAudioRoomPassword = null;

    public SubscriptionId mSubscriptionId = null;

    public QuestionnaireDTO mQuestionnaire = null;

    public String mGuestPasscode = null;

    public String mSpeakerPasscode = null;

    @Override
    public void saveToSoapObject(SoapObject object) {
        // The parent's properties are written first, then this class's fields in a fixed order.
        super.saveToSoapObject(object);

        if (mName != null) {
            object.addProperty("name", mName);
        }

        if (mDescription != null) {
            object.addProperty("description", mDescription);
        }

        if (mAudioRoomPassword != null) {
            object.addProperty("audioRoomPassword", mAudioRoomPassword);
        }

        if (mSubscriptionId != null) {
            SoapObject soapSubscriptionId = new SoapObject("", "subscriptionId");
            mSubscriptionId.saveToSoapObject(soapSubscriptionId);
            object.addSoapObject(soapSubscriptionId);
        }

        if (mQuestionnaire != null) {
            SoapObject soapQuestionnaire = new SoapObject("", "questionnaire");
            mQuestionnaire.saveToSoapObject(soapQuestionnaire);
            object.addSoapObject(soapQuestionnaire);
        }

        if (mGuestPasscode != null) {
            object.addProperty("guestPasscode", mGuestPasscode);
        }

        if (mSpeakerPasscode != null) {
            object.addProperty("speakerPasscode", mSpeakerPasscode);
        }
    }

    @Override
    public void loadFromSoapObject(SoapObject object) {
        super.loadFromSoapObject(object);

        PropertyInfo propertyInfo = new PropertyInfo();

        // Every property is scanned. Names not listed below are skipped, and a name repeated in
        // the input keeps its last value.
        for (int i = 0, propertyCount = object.getPropertyCount(); i < propertyCount; ++i) {
            object.getPropertyInfo(i, propertyInfo);
            Object propertyValue = propertyInfo.getValue();
            String propertyName = propertyInfo.name;
            // A nameless property holding a SoapObject is identified by that object's element
            // name.
            if (propertyName == null && propertyValue instanceof SoapObject) {
                propertyName = ((SoapObject)propertyValue).getName();
            }

            if ("name".equals(propertyName)) {
                // A string field that arrives as a nested SoapObject becomes the empty string
                // rather than null. Any other value is stored as its toString text.
                mName = !(propertyValue instanceof SoapObject) ? String.valueOf(propertyValue.toString()) : "";
            }

            if ("description".equals(propertyName)) {
                mDescription = !(propertyValue instanceof SoapObject) ? String.valueOf(propertyValue.toString()) : "";
            }

            if ("audioRoomPassword".equals(propertyName)) {
                mAudioRoomPassword = !(propertyValue instanceof SoapObject) ? String.valueOf(propertyValue.toString()) : "";
            }

            if ("subscriptionId".equals(propertyName)) {
                // The nested types expect a SoapObject value. createSoapObject builds the
                // instance, which then loads itself from that child before being assigned.
                SoapObject soapSubscriptionId = (SoapObject)propertyValue;
                SubscriptionId subscriptionId = createSoapObject(SubscriptionId.class, soapSubscriptionId);
                subscriptionId.loadFromSoapObject(soapSubscriptionId);
                mSubscriptionId = subscriptionId;
            }

            if ("questionnaire".equals(propertyName)) {
                SoapObject soapQuestionnaire = (SoapObject)propertyValue;
                QuestionnaireDTO questionnaire = createSoapObject(QuestionnaireDTO.class, soapQuestionnaire);
                questionnaire.loadFromSoapObject(soapQuestionnaire);
                mQuestionnaire = questionnaire;
            }

            // The passcodes follow the same rule as the other strings: nested objects become the
            // empty string.
            if ("guestPasscode".equals(propertyName)) {
                mGuestPasscode = !(propertyValue instanceof SoapObject) ? String.valueOf(propertyValue.toString()) : "";
            }

            if ("speakerPasscode".equals(propertyName)) {
                mSpeakerPasscode = !(propertyValue instanceof SoapObject) ? String.valueOf(propertyValue.toString()) : "";
            }
        }
    }
}
