/*
 * Request DTO that carries a list of participant answers in a ksoap2 SoapObject. Save emits one
 * nested child named answers for each non-null list element, in list order. Load turns every
 * answers child back into a MobileAnswerDTO and appends it to the list.
 */
package su.nornetia.meeting.soap.conference.dto;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

/**
 * Сохранение ответов участника на опрос
 */
public class SaveAnswers extends ComplexSoapObject {

    /**
     * Сохраняемый список ответов участника
     */
    public List<MobileAnswerDTO> mAnswers = new ArrayList<>();

    public SaveAnswers() {
        super();
    }

    public SaveAnswers(
            List<MobileAnswerDTO> answers
            ) {
        // The caller's list itself is stored, not a copy. It must be non-null, because
        // saveToSoapObject iterates it directly.
        mAnswers = answers;
    }

    @Override
    public void saveToSoapObject(SoapObject soapObject) {
        super.saveToSoapObject(soapObject);

        // Null elements are skipped, so a list of three with one null sends two answers elements.
        for (MobileAnswerDTO answer : mAnswers) {
            if (answer != null) {
                SoapObject propertySoapObject = new SoapObject("", "answers");
                answer.saveToSoapObject(propertySoapObject);
                soapObject.addSoapObject(propertySoapObject);
            }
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

            if ("answers".equals(propertyName)) {
                MobileAnswerDTO answerDTO = createSoapObject(MobileAnswerDTO.class, (SoapObject) propertyValue);
                answerDTO.loadFromSoapObject((SoapObject) propertyValue);
                // The list is not cleared before loading, so loading into an object that already
                // holds answers keeps the old ones ahead of the new.
                mAnswers.add(answerDTO);
            }
        }
    }
}
