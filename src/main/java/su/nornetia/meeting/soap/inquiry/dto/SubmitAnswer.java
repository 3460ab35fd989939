/*
 * Carries an InquiryId and a MobileInquiryAnswerRequestDTO as two child elements, "inquiryId" and
 * "answerRequest", and copies them to and from a ksoap2 SoapObject. saveToSoapObject writes the
 * base class content, then the id, then the answer request, and it skips any field that is null.
 * loadFromSoapObject reads the children in whatever order they arrive. Each child is rebuilt from
 * its own nested SoapObject, and a field whose element is missing keeps its current value.
 */
package su.nornetia.meeting.soap.inquiry.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class SubmitAnswer extends ComplexSoapObject {

    public InquiryId mInquiryId;
    public MobileInquiryAnswerRequestDTO mAnswerRequest;

    public SubmitAnswer() {
    }

    public SubmitAnswer(InquiryId aInquiryId, MobileInquiryAnswerRequestDTO aAnswerRequest) {
        this.mInquiryId = aInquiryId;
        this.mAnswerRequest = aAnswerRequest;
    }

    @Override
    public void saveToSoapObject(SoapObject soapObject) {
        super.saveToSoapObject(soapObject);
        // The id is written before the answer request, so the element order is fixed on output
        // even though loading does not depend on it.
        if (mInquiryId != null) {
            SoapObject inquiryIdSoapObject = new SoapObject("", "inquiryId");
            mInquiryId.saveToSoapObject(inquiryIdSoapObject);
            soapObject.addSoapObject(inquiryIdSoapObject);
        }
        // A null answer request leaves out the "answerRequest" element and keeps only the id.
        if (mAnswerRequest != null) {
            SoapObject answerRequestSoapObject = new SoapObject("", "answerRequest");
            mAnswerRequest.saveToSoapObject(answerRequestSoapObject);
            soapObject.addSoapObject(answerRequestSoapObject);
        }
    }

    @Override
    public void loadFromSoapObject(SoapObject soapObject) {
        super.loadFromSoapObject(soapObject);
        PropertyInfo propertyInfo = new PropertyInfo();
        for (int i = 0, n = soapObject.getPropertyCount(); i < n; i++) {
            soapObject.getPropertyInfo(i, propertyInfo);
            Object value = propertyInfo.getValue();
            String name = propertyInfo.name;
            // Unnamed nested objects take their element name so both tags can be matched.
            if (name == null && value instanceof SoapObject) {
                name = ((SoapObject) value).getName();
            }
            // The two checks are separate, so a property matching neither is skipped, and a
            // repeated tag overwrites the earlier value.
            if ("inquiryId".equals(name)) {
                this.mInquiryId = (InquiryId) createSoapObject(InquiryId.class, (SoapObject) value);
                this.mInquiryId.loadFromSoapObject((SoapObject) value);
            }
            if ("answerRequest".equals(name)) {
                this.mAnswerRequest = (MobileInquiryAnswerRequestDTO) createSoapObject(MobileInquiryAnswerRequestDTO.class, (SoapObject) value);
                this.mAnswerRequest.loadFromSoapObject((SoapObject) value);
            }
        }
    }

}
