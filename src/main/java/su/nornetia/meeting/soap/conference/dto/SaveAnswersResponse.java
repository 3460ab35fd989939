/*
 * Reply DTO for saving poll answers that has no fields. Both overrides only delegate to
 * ComplexSoapObject.
 */
package su.nornetia.meeting.soap.conference.dto;

import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

/**
 * Сохранение ответов участника на опрос (ответ)
 */
public class SaveAnswersResponse extends ComplexSoapObject {

    @Override
    public void saveToSoapObject(SoapObject soapObject) {
        super.saveToSoapObject(soapObject);
    }

    @Override
    public void loadFromSoapObject(SoapObject soapObject) {
        super.loadFromSoapObject(soapObject);
    }
}
