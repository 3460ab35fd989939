/*
 * Carries one InquiryId as a child element named "inquiryId" and copies it to and from a ksoap2
 * SoapObject. Saving writes the base class content and then the nested id. Loading walks all
 * properties and rebuilds the id from the one named "inquiryId".
 */
package su.nornetia.meeting.soap.inquiry.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class StopInquiry extends ComplexSoapObject {

    public InquiryId mInquiryId;

    public StopInquiry() {
    }

    public StopInquiry(InquiryId aInquiryId) {
        this.mInquiryId = aInquiryId;
    }

    @Override
    public void saveToSoapObject(SoapObject soapObject) {
        super.saveToSoapObject(soapObject);
        // With no id set, no "inquiryId" element is written.
        if (mInquiryId != null) {
            SoapObject inquiryIdSoapObject = new SoapObject("", "inquiryId");
            mInquiryId.saveToSoapObject(inquiryIdSoapObject);
            soapObject.addSoapObject(inquiryIdSoapObject);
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
            // Unnamed nested objects fall back to their element name so they can still match
            // "inquiryId".
            if (name == null && value instanceof SoapObject) {
                name = ((SoapObject) value).getName();
            }
            if ("inquiryId".equals(name)) {
                // The value is cast to SoapObject, so an "inquiryId" sent as a plain value fails
                // here with ClassCastException.
                this.mInquiryId = (InquiryId) createSoapObject(InquiryId.class, (SoapObject) value);
                this.mInquiryId.loadFromSoapObject((SoapObject) value);
            }
        }
    }

}
