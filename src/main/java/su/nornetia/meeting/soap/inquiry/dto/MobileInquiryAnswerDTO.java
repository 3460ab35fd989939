/*
 * Maps an inquiry answer (its identifier, free text, chosen options, owner and version) to and
 * from a ksoap2 SoapObject. saveToSoapObject lets IvcsDTO write its part first, then appends only
 * the non-null fields as properties or nested elements. loadFromSoapObject walks every property of
 * the incoming object and fills the matching field by element name. The two methods must therefore
 * keep the same element names.
 */
package su.nornetia.meeting.soap.inquiry.dto;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class MobileInquiryAnswerDTO extends IvcsDTO {
    public  AnswerId mAnswerId;
    public  String mFreeTextAnswer;
    /**
     * Starts empty rather than null because both save and load loop over or append to it without a
     * null check.
     */
    public  List<String> mChoiceAnswers = new ArrayList<String>();
    public  ProfileId mOwnerId;
    public  String mOwnerName;
    public  Integer mVersion;

    public MobileInquiryAnswerDTO () {

    }

    @Override
    public void saveToSoapObject(SoapObject soapObject){
        super.saveToSoapObject(soapObject);

        if (mAnswerId != null) {
            SoapObject mAnswerIdSoapObject = new SoapObject("", "answerId");
            mAnswerId.saveToSoapObject(mAnswerIdSoapObject);
            soapObject.addSoapObject(mAnswerIdSoapObject);
        }
        if (mFreeTextAnswer != null)
            soapObject.addProperty("freeTextAnswer", mFreeTextAnswer);
        // Each non-null choice becomes its own repeated choiceAnswers property, in list order, and
        // null entries are dropped, so ["A", null, "B"] is sent as two properties.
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
        if (mVersion != null)
            soapObject.addProperty("version", mVersion);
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
            // Nested elements may arrive with no property name, so the child's own element name is
            // used and the checks below can still match.
            if (name == null && protoValue instanceof SoapObject) {
                name = ((SoapObject)protoValue).getName();
            }
            if ("answerId".equals(name)) {
                // The value is cast to SoapObject, so an answerId entry must arrive as a nested
                // element; a later one replaces an earlier one.
                mAnswerId = createSoapObject(AnswerId.class, (SoapObject) protoValue);
                mAnswerId.loadFromSoapObject((SoapObject) protoValue);
            }
            if ("freeTextAnswer".equals(name)) {
                // A SoapObject here means the element holds no plain text value; it is read as the
                // empty string rather than leaving the field unchanged.
                if (!(protoValue instanceof SoapObject))
                    mFreeTextAnswer = String.valueOf(protoValue.toString());
                else
                    mFreeTextAnswer = "";
            }
            if ("choiceAnswers".equals(name)) {
                // Repeated choiceAnswers entries are appended in arrival order to whatever the
                // list already holds, and nested entries are skipped.
                if (!(protoValue instanceof SoapObject))
                    mChoiceAnswers.add(String.valueOf(protoValue.toString()));
            }
            if ("ownerId".equals(name)) {
                mOwnerId = createSoapObject(ProfileId.class, (SoapObject) protoValue);
                mOwnerId.loadFromSoapObject((SoapObject) protoValue);
            }
            if ("ownerName".equals(name)) {
                if (!(protoValue instanceof SoapObject))
                    mOwnerName = String.valueOf(protoValue.toString());
                else
                    mOwnerName = "";
            }
            if ("version".equals(name)) {
                try {
                    // Text that is not a whole number falls back to 0, e.g. "7" gives 7 and "abc"
                    // gives 0.
                    mVersion = Integer.parseInt(protoValue.toString());
                } catch (NumberFormatException ex) {
                    mVersion = 0;
                }
            }
        }
    }
}
