/*
 * Maps an inquiry poll (its id, state, question text, answer type, offered choices, owner, display
 * flags and participant count) to and from a ksoap2 SoapObject. Writing starts with IvcsDTO's
 * part, then adds each non-null field in a fixed order. The two enum wrappers go out as their text
 * names and the ids as nested elements. Reading visits every property, resolves its name and
 * dispatches on it. Unknown names are ignored, and a field whose element is absent keeps its
 * current value.
 */
package su.nornetia.meeting.soap.inquiry.dto;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class MobileInquiryPollDTO extends IvcsDTO {
    public  InquiryId mInquiryId;
    /**
     * Wrapper around the poll state, written and read as the constant's name through saveToString
     * and loadFromString.
     */
    public  QuizStateType mState;
    public  String mText;
    public  AnswerTypeEnum mAnswerType;
    public  List<String> mChoiceAnswers = new ArrayList<String>();
    public  ProfileId mOwnerId;
    public  String mOwnerName;
    /**
     * Boolean objects rather than primitives, so an unset flag (null) is left out of the outgoing
     * message entirely.
     */
    public  Boolean mAllowsReAnswer;
    public  Boolean mShowResultsAfterAnswer;
    public  Boolean mAnonymous;
    public  Boolean mShowResultsOnlyAuthor;
    public  Integer mTotalParticipants;

    public MobileInquiryPollDTO () {

    }

    @Override
    public void saveToSoapObject(SoapObject soapObject){
        super.saveToSoapObject(soapObject);

        if (mInquiryId != null) {
            SoapObject mInquiryIdSoapObject = new SoapObject("", "inquiryId");
            mInquiryId.saveToSoapObject(mInquiryIdSoapObject);
            soapObject.addSoapObject(mInquiryIdSoapObject);
        }
        // A wrapper whose inner value is null is still sent, as the text "null".
        if (mState != null)
            soapObject.addProperty("state", mState.saveToString());
        if (mText != null)
            soapObject.addProperty("text", mText);
        if (mAnswerType != null)
            soapObject.addProperty("answerType", mAnswerType.saveToString());
        // Each non-null choice becomes a separate choiceAnswers property, so two choices produce
        // two repeated elements.
        for (String mChoiceAnswers_item : mChoiceAnswers) {
            if (mChoiceAnswers_item != null)
                soapObject.addProperty("choiceAnswers", mChoiceAnswers_item);
        }
        if (mOwnerId != null) {
            SoapObject mOwnerIdSoapObject = new SoapObject("", "ownerId");
            mOwnerId.saveToSoapObject(mOwnerIdSoapObject);
            soapObject.addSoapObject(mOwnerIdSoapObject);
        }
        if (mOwnerName != null)
            soapObject.addProperty("ownerName", mOwnerName);
        if (mAllowsReAnswer != null)
            soapObject.addProperty("allowsReAnswer", mAllowsReAnswer);
        if (mShowResultsAfterAnswer != null)
            soapObject.addProperty("showResultsAfterAnswer", mShowResultsAfterAnswer);
        if (mAnonymous != null)
            soapObject.addProperty("anonymous", mAnonymous);
        if (mShowResultsOnlyAuthor != null)
            soapObject.addProperty("showResultsOnlyAuthor", mShowResultsOnlyAuthor);
        if (mTotalParticipants != null)
            soapObject.addProperty("totalParticipants", mTotalParticipants);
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
            // Nested elements without a property name are matched by their own element name
            // instead.
            if (name == null && protoValue instanceof SoapObject) {
                name = ((SoapObject)protoValue).getName();
            }
            if ("inquiryId".equals(name)) {
                mInquiryId = createSoapObject(InquiryId.class, (SoapObject) protoValue);
                mInquiryId.loadFromSoapObject((SoapObject) protoValue);
            }
            if ("state".equals(name)) {
                // A fresh wrapper is built for every state element; an unknown name leaves its
                // inner value null rather than stopping the load.
                mState = new QuizStateType();
                mState.loadFromString(protoValue.toString());
            }
            if ("text".equals(name)) {
                if (!(protoValue instanceof SoapObject))
                    mText = String.valueOf(protoValue.toString());
                else
                    mText = "";
            }
            if ("answerType".equals(name)) {
                mAnswerType = new AnswerTypeEnum();
                mAnswerType.loadFromString(protoValue.toString());
            }
            if ("choiceAnswers".equals(name)) {
                // Choices accumulate across repeated elements in message order; nested entries are
                // ignored.
                if (!(protoValue instanceof SoapObject))
                    mChoiceAnswers.add(String.valueOf(protoValue.toString()));
            }
            if ("ownerId".equals(name)) {
                // The cast requires ownerId to arrive as a nested element; the new id then reads
                // its own fields.
                mOwnerId = createSoapObject(ProfileId.class, (SoapObject) protoValue);
                mOwnerId.loadFromSoapObject((SoapObject) protoValue);
            }
            if ("ownerName".equals(name)) {
                // A nested element in place of text yields an empty owner name.
                if (!(protoValue instanceof SoapObject))
                    mOwnerName = String.valueOf(protoValue.toString());
                else
                    mOwnerName = "";
            }
            if ("allowsReAnswer".equals(name)) {
                try {
                    // Boolean.parseBoolean gives true only for "true" in any letter case, so
                    // "yes", "1" or an empty value all read as false.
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
            if ("totalParticipants".equals(name)) {
                try {
                    // Text that is not a whole number, e.g. "12a", sets the count to 0 and the
                    // load goes on.
                    mTotalParticipants = Integer.parseInt(protoValue.toString());
                } catch (NumberFormatException ex) {
                    mTotalParticipants = 0;
                }
            }
        }
    }
}
