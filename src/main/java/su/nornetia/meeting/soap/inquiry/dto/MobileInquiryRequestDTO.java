/*
 * Carries the settings for a new inquiry (question text, answer type, offered choices and four
 * display flags) to and from a ksoap2 SoapObject. It writes IvcsDTO's part first, then each
 * non-null field. Reading walks all properties and sets fields by element name, so each name in
 * saveToSoapObject must match its branch in loadFromSoapObject.
 */
package su.nornetia.meeting.soap.inquiry.dto;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class MobileInquiryRequestDTO extends IvcsDTO {
    public  String mText;
    public  AnswerTypeEnum mAnswerType;
    /**
     * Initialised empty because saveToSoapObject loops over it and loadFromSoapObject appends to
     * it without null checks.
     */
    public  List<String> mChoiceAnswers = new ArrayList<String>();
    /**
     * A null flag is omitted from the outgoing message, so it must be set explicitly to send
     * false.
     */
    public  Boolean mAllowsReAnswer;
    public  Boolean mShowResultsAfterAnswer;
    public  Boolean mAnonymous;
    public  Boolean mShowResultsOnlyAuthor;

    public MobileInquiryRequestDTO () {

    }

    @Override
    public void saveToSoapObject(SoapObject soapObject){
        super.saveToSoapObject(soapObject);

        if (mText != null)
            soapObject.addProperty("text", mText);
        // The answer type goes out as its text name from saveToString, not as a nested element.
        if (mAnswerType != null)
            soapObject.addProperty("answerType", mAnswerType.saveToString());
        // Null choices are dropped, and the rest are written one property each in list order.
        for (String mChoiceAnswers_item : mChoiceAnswers) {
            if (mChoiceAnswers_item != null)
                soapObject.addProperty("choiceAnswers", mChoiceAnswers_item);
        }
        if (mAllowsReAnswer != null)
            soapObject.addProperty("allowsReAnswer", mAllowsReAnswer);
        if (mShowResultsAfterAnswer != null)
            soapObject.addProperty("showResultsAfterAnswer", mShowResultsAfterAnswer);
        if (mAnonymous != null)
            soapObject.addProperty("anonymous", mAnonymous);
        if (mShowResultsOnlyAuthor != null)
            soapObject.addProperty("showResultsOnlyAuthor", mShowResultsOnlyAuthor);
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
            // An unnamed nested property is matched by its own element name.
            if (name == null && protoValue instanceof SoapObject) {
                name = ((SoapObject)protoValue).getName();
            }
            if ("text".equals(name)) {
                // Plain values become the text; a nested element becomes the empty string.
                if (!(protoValue instanceof SoapObject))
                    mText = String.valueOf(protoValue.toString());
                else
                    mText = "";
            }
            if ("answerType".equals(name)) {
                // A new wrapper replaces any earlier answer type each time the element appears.
                mAnswerType = new AnswerTypeEnum();
                mAnswerType.loadFromString(protoValue.toString());
            }
            // Choices accumulate across repeated elements in message order.
            if ("choiceAnswers".equals(name)) {
                if (!(protoValue instanceof SoapObject))
                    mChoiceAnswers.add(String.valueOf(protoValue.toString()));
            }
            if ("allowsReAnswer".equals(name)) {
                try {
                    // Only "true", ignoring case, reads as true, e.g. "TRUE" gives true and "no"
                    // gives false.
                    mAllowsReAnswer = Boolean.parseBoolean(protoValue.toString());
                } catch (NumberFormatException ex) {
                    mAllowsReAnswer = false;
                }
            }
            if ("showResultsAfterAnswer".equals(name)) {
                try {
                    mShowResultsAfterAnswer = Boolean.parseBoolean(protoValue.toString());
                } catch (NumberFormatException ex) {
                    mShowResultsAfterAnswer = false;
                }
            }
            if ("anonymous".equals(name)) {
                try {
                    mAnonymous = Boolean.parseBoolean(protoValue.toString());
                } catch (NumberFormatException ex) {
                    mAnonymous = false;
                }
            }
            if ("showResultsOnlyAuthor".equals(name)) {
                try {
                    mShowResultsOnlyAuthor = Boolean.parseBoolean(protoValue.toString());
                } catch (NumberFormatException ex) {
                    mShowResultsOnlyAuthor = false;
                }
            }
        }
    }
}
