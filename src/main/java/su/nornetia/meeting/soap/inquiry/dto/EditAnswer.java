/*
 * Request to change an existing answer, made of an AnswerId naming the answer and a
 * MobileInquiryAnswerRequestDTO holding the new content. Each non-null part is written as its own
 * nested element, "answerId" then "answerRequest". Loading matches those element names in whatever
 * order they arrive and rebuilds each object with createSoapObject and its own loadFromSoapObject.
 */
package su.nornetia.meeting.soap.inquiry.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class EditAnswer extends ComplexSoapObject {

    public AnswerId mAnswerId;
    public MobileInquiryAnswerRequestDTO mAnswerRequest;

    public EditAnswer() {}

    public EditAnswer(AnswerId answerId, MobileInquiryAnswerRequestDTO requestDTO) {
        mAnswerId = answerId;
        mAnswerRequest = requestDTO;
    }

    @Override
    public void saveToSoapObject(SoapObject object) {
        super.saveToSoapObject(object);
        // Either part may be null, in which case it adds no element and the other part is sent
        // alone.
        if (mAnswerId != null) {
            SoapObject so = new SoapObject("", "answerId");
            mAnswerId.saveToSoapObject(so);
            object.addSoapObject(so);
        }
        if (mAnswerRequest != null) {
            SoapObject so = new SoapObject("", "answerRequest");
            mAnswerRequest.saveToSoapObject(so);
            object.addSoapObject(so);
        }
    }

    @Override
    public void loadFromSoapObject(SoapObject object) {
        super.loadFromSoapObject(object);
        PropertyInfo pi = new PropertyInfo();

        for (int i = 0, count = object.getPropertyCount(); i < count; i++) {
            object.getPropertyInfo(i, pi);
            Object value = pi.getValue();
            String name = pi.name;
            if (name == null && value instanceof SoapObject) {
                name = ((SoapObject) value).getName();
            }

            if ("answerId".equals(name)) {
                // Both branches cast the value to SoapObject, so these properties must be nested
                // elements rather than plain text.
                AnswerId val = createSoapObject(AnswerId.class, ((SoapObject) value));
                val.loadFromSoapObject((SoapObject) value);
                this.mAnswerId = val;
            }

            if ("answerRequest".equals(name)) {
                MobileInquiryAnswerRequestDTO val =
                        createSoapObject(MobileInquiryAnswerRequestDTO.class, ((SoapObject) value));
                val.loadFromSoapObject((SoapObject) value);
                // A repeated element overwrites the earlier one, and unknown names are skipped.
                this.mAnswerRequest = val;
            }
        }
    }
}
