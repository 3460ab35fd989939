/*
 * Reply to an answer edit, carrying the updated MobileInquiryAnswerDTO as a nested "return"
 * element. Saving delegates the answer's content to its own saveToSoapObject. Loading scans all
 * properties and, on meeting "return", builds the answer through createSoapObject and fills it
 * from that element. A reply with no "return" leaves mReturn as it was, which is null for a new
 * instance.
 */
package su.nornetia.meeting.soap.inquiry.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class EditAnswerResponse extends ComplexSoapObject {

    public MobileInquiryAnswerDTO mReturn;

    public EditAnswerResponse() {}

    public EditAnswerResponse(MobileInquiryAnswerDTO aReturn) {
        mReturn = aReturn;
    }

    @Override
    public void saveToSoapObject(SoapObject object) {
        super.saveToSoapObject(object);
        if (mReturn != null) {
            SoapObject so = new SoapObject("", "return");
            // The answer writes its properties into the element created here, and the element is
            // attached to the reply only after it is filled.
            mReturn.saveToSoapObject(so);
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

            if ("return".equals(name)) {
                MobileInquiryAnswerDTO val = createSoapObject(MobileInquiryAnswerDTO.class,
                                                              ((SoapObject) value));
                val.loadFromSoapObject((SoapObject) value);
                this.mReturn = val;
            }
        }
    }
}
