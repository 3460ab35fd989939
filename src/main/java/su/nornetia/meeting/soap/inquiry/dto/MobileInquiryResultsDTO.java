/*
 * Bundles one poll with all of its answers and an optional current answer, and maps them to and
 * from a ksoap2 SoapObject. Each part is written as a nested element through that part's own
 * saveToSoapObject. Reading builds each nested object with createSoapObject and then has it load
 * its own fields, so the poll and answer classes decide the inner layout.
 */
package su.nornetia.meeting.soap.inquiry.dto;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class MobileInquiryResultsDTO extends IvcsDTO {
    public  MobileInquiryPollDTO mInquiryPoll;
    /**
     * Every answer is sent as its own allAnswers element, and the list must be non-null, including
     * when it is set through the constructor.
     */
    public  List<MobileInquiryAnswerDTO> mAllAnswers = new ArrayList<MobileInquiryAnswerDTO>();
    public  MobileInquiryAnswerDTO mCurrentAnswer;

    public MobileInquiryResultsDTO () {

    }

    public MobileInquiryResultsDTO (MobileInquiryPollDTO inquiryPoll, List<MobileInquiryAnswerDTO> allAnswers, MobileInquiryAnswerDTO currentAnswer) {
        mInquiryPoll = inquiryPoll;
        mAllAnswers = allAnswers;
        mCurrentAnswer = currentAnswer;
    }

    @Override
    public void saveToSoapObject(SoapObject soapObject){
        super.saveToSoapObject(soapObject);

        if (mInquiryPoll != null) {
            SoapObject mInquiryPollSoapObject = new SoapObject("", "inquiryPoll");
            mInquiryPoll.saveToSoapObject(mInquiryPollSoapObject);
            soapObject.addSoapObject(mInquiryPollSoapObject);
        }
        // Null answers are skipped, so a list of three with one null yields two allAnswers
        // elements.
        for (MobileInquiryAnswerDTO mAllAnswers_item : mAllAnswers) {
            if (mAllAnswers_item != null) {
                SoapObject mAllAnswersSoapObject = new SoapObject("", "allAnswers");
                mAllAnswers_item.saveToSoapObject(mAllAnswersSoapObject);
                soapObject.addSoapObject(mAllAnswersSoapObject);
            }
        }
        if (mCurrentAnswer != null) {
            SoapObject mCurrentAnswerSoapObject = new SoapObject("", "currentAnswer");
            mCurrentAnswer.saveToSoapObject(mCurrentAnswerSoapObject);
            soapObject.addSoapObject(mCurrentAnswerSoapObject);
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
            // Nested parts may arrive unnamed, so their element name is used for the match.
            if (name == null && protoValue instanceof SoapObject) {
                name = ((SoapObject)protoValue).getName();
            }
            if ("inquiryPoll".equals(name)) {
                // The cast requires inquiryPoll to be a nested element; the poll then reads its
                // own fields.
                mInquiryPoll = createSoapObject(MobileInquiryPollDTO.class, (SoapObject) protoValue);
                mInquiryPoll.loadFromSoapObject((SoapObject) protoValue);
            }
            if ("allAnswers".equals(name)) {
                // Each allAnswers element yields a new answer appended in message order, unlike
                // the single-valued fields, which a later element of the same name overwrites.
                MobileInquiryAnswerDTO mAllAnswers_item = createSoapObject(MobileInquiryAnswerDTO.class, (SoapObject) protoValue);
                mAllAnswers_item.loadFromSoapObject((SoapObject) protoValue);
                mAllAnswers.add(mAllAnswers_item);
            }
            if ("currentAnswer".equals(name)) {
                mCurrentAnswer = createSoapObject(MobileInquiryAnswerDTO.class, (SoapObject) protoValue);
                mCurrentAnswer.loadFromSoapObject((SoapObject) protoValue);
            }
        }
    }
}
