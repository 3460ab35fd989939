package su.nornetia.meeting.soap.newMobileApp.dto;

import org.ksoap2.serialization.SoapObject;

/**
 * Questionnaire attached to a conference. It is only passed along, so it has no fields of its own.
 */
public class QuestionnaireDTO extends IvcsDTO {

    public QuestionnaireDTO() {
    }

    @Override
    public void saveToSoapObject(SoapObject aSoapObject) {
        super.saveToSoapObject(aSoapObject);

    }

    @Override
    public void loadFromSoapObject(SoapObject aSoapObject) {
        super.loadFromSoapObject(aSoapObject);

    }

}
