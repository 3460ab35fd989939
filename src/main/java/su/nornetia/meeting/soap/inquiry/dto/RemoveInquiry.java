/*
 * Carries a single inquiry id, written after ComplexSoapObject's part as a nested inquiryId
 * element and read back from that element.
 */
package su.nornetia.meeting.soap.inquiry.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class RemoveInquiry extends ComplexSoapObject {
    public  InquiryId mInquiryId;

    public RemoveInquiry () {

    }

    public RemoveInquiry (InquiryId inquiryId) {
        mInquiryId = inquiryId;
    }

    @Override
    public void saveToSoapObject(SoapObject soapObject){
        super.saveToSoapObject(soapObject);

        // With no id set, nothing beyond the base part is written.
        if (mInquiryId != null) {
            SoapObject mInquiryIdSoapObject = new SoapObject("", "inquiryId");
            mInquiryId.saveToSoapObject(mInquiryIdSoapObject);
            soapObject.addSoapObject(mInquiryIdSoapObject);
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
            // An unnamed nested property is matched by its own element name.
            if (name == null && protoValue instanceof SoapObject) {
                name = ((SoapObject)protoValue).getName();
            }
            if ("inquiryId".equals(name)) {
                // The entry must be a nested element because it is cast to SoapObject, and a later
                // inquiryId entry replaces an earlier one.
                mInquiryId = createSoapObject(InquiryId.class, (SoapObject) protoValue);
                mInquiryId.loadFromSoapObject((SoapObject) protoValue);
            }
        }
    }
}
