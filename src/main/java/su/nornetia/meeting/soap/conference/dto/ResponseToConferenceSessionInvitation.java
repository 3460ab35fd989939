/*
 * Request DTO that moves a session ID and an invitation response type into and out of a ksoap2
 * SoapObject. saveToSoapObject writes the ID as a nested child named arg0 and the response type as
 * a text property arg1, skipping either when null. loadFromSoapObject walks every property,
 * matches those same names in any order and rebuilds both fields. Both methods handle base-class
 * data through super first.
 */
package su.nornetia.meeting.soap.conference.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

/**
 * Ответ на приглашение к сессии
 */
public class ResponseToConferenceSessionInvitation extends ComplexSoapObject {

    /**
     * ID сессии
     */
    public ConferenceSessionId mArg0;

    /**
     * Тип ответа на приглашение
     */
    public InviteResponseType mArg1;

    public ResponseToConferenceSessionInvitation() {
        super();
    }

    public ResponseToConferenceSessionInvitation(
            ConferenceSessionId sessionId,
            InviteResponseType responseType
            ) {
        mArg0 = sessionId;
        mArg1 = responseType;
    }

    @Override
    public void saveToSoapObject(SoapObject soapObject) {
        super.saveToSoapObject(soapObject);

        // A null field is left out entirely rather than written empty, so loading that message
        // leaves the field null.
        if (mArg0 != null) {
            SoapObject propertySoapObject = new SoapObject("", "arg0");
            mArg0.saveToSoapObject(propertySoapObject);
            soapObject.addSoapObject(propertySoapObject);
        }

        if (mArg1 != null) {
            soapObject.addProperty("arg1", mArg1.saveToString());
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

            // An entry added as a nested object may have no property name, so the name is taken
            // from the child itself, such as the "arg0" given to new SoapObject in save.
            if (propertyName == null && propertyValue instanceof SoapObject) {
                propertyName = ((SoapObject) propertyValue).getName();
            }

            if ("arg0".equals(propertyName)) {
                // The cast expects arg0 to arrive as a nested SoapObject, and a later arg0 entry
                // replaces an earlier one.
                ConferenceSessionId sessionId = createSoapObject(ConferenceSessionId.class, (SoapObject) propertyValue);
                sessionId.loadFromSoapObject((SoapObject) propertyValue);
                mArg0 = sessionId;
            }

            if ("arg1".equals(propertyName)) {
                InviteResponseType responseType = new InviteResponseType();
                responseType.loadFromString(propertyValue.toString());
                mArg1 = responseType;
            }
        }
    }
}
