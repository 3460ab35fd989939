/*
 * Carries a submitted answer, free text plus chosen options, to and from a ksoap2 SoapObject,
 * using the same element names and null-skipping rules as the full answer object but without an
 * id, owner or version.
 */
package su.nornetia.meeting.soap.inquiry.dto;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class MobileInquiryAnswerRequestDTO extends IvcsDTO {
    public  String mFreeTextAnswer;
    public  List<String> mChoiceAnswers = new ArrayList<String>();

    public MobileInquiryAnswerRequestDTO () {

    }

    /**
     * The given list replaces the default empty one, so it must not be null, because
     * saveToSoapObject iterates it without a check.
     */
    public MobileInquiryAnswerRequestDTO (String freeTextAnswer, List<String> choiceAnswers) {
        mFreeTextAnswer = freeTextAnswer;
        mChoiceAnswers = choiceAnswers;
    }

    @Override
    public void saveToSoapObject(SoapObject soapObject){
        super.saveToSoapObject(soapObject);

        if (mFreeTextAnswer != null)
            soapObject.addProperty("freeTextAnswer", mFreeTextAnswer);
        // Null choices are skipped, and every other choice is written as a separate choiceAnswers
        // property in list order.
        for (String mChoiceAnswers_item : mChoiceAnswers) {
            if (mChoiceAnswers_item != null)
                soapObject.addProperty("choiceAnswers", mChoiceAnswers_item);
        }
    }

    @Override
    public void loadFromSoapObject(SoapObject soapObject) {
        super.loadFromSoapObject(soapObject);
        PropertyInfo pi = new PropertyInfo();
        int count = soapObject.getPropertyCount();
        for (int i = 0; i < count; i++) {
            soapObject.getPropertyInfo(i, pi);
            Object protoValue = pi.getValue();
            String name = pi.name;
            if (name == null && protoValue instanceof SoapObject) {
                name = ((SoapObject)protoValue).getName();
            }
            // An element that holds a nested object rather than text sets the answer to the empty
            // string.
            if ("freeTextAnswer".equals(name)) {
                if (!(protoValue instanceof SoapObject))
                    mFreeTextAnswer = String.valueOf(protoValue.toString());
                else
                    mFreeTextAnswer = "";
            }
            if ("choiceAnswers".equals(name)) {
                if (!(protoValue instanceof SoapObject))
                    mChoiceAnswers.add(String.valueOf(protoValue.toString()));
            }
        }
    }
}
