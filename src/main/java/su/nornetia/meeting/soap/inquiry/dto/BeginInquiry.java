/*
 * Request to start an inquiry, identified only by an InquiryId. Saving nests the identifier under
 * an element named "inquiryId" through the identifier's own saveToSoapObject. Loading looks for
 * that element, builds an InquiryId with createSoapObject and fills it from the element.
 */
package su.nornetia.meeting.soap.inquiry.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class BeginInquiry extends ComplexSoapObject {

    public InquiryId mInquiryId;

    public BeginInquiry() {}

    public BeginInquiry(InquiryId inquiryId) {
        mInquiryId = inquiryId;
    }

    @Override
    public void saveToSoapObject(SoapObject object) {
        super.saveToSoapObject(object);
        if (mInquiryId != null) {
            // This element name is also the key that loadFromSoapObject matches, so both strings
            // must change together.
            SoapObject so = new SoapObject("", "inquiryId");
            mInquiryId.saveToSoapObject(so);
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

            if ("inquiryId".equals(name)) {
                // An "inquiryId" property must arrive as a nested SoapObject, because the cast
                // fails for a plain value.
                InquiryId val = createSoapObject(InquiryId.class, ((SoapObject) value));
                val.loadFromSoapObject((SoapObject) value);
                this.mInquiryId = val;
            }
        }
    }
}
