/*
 * Request to add an inquiry, pairing a MobileInquiryRequestDTO with an autoBegin flag. The request
 * is written as a nested element named "inquiryRequest", filled by the DTO's own saveToSoapObject,
 * and autoBegin as a simple property. Loading walks the properties, rebuilds the nested DTO from
 * its element and parses the flag.
 */
package su.nornetia.meeting.soap.inquiry.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class AddInquiry extends ComplexSoapObject {

    public MobileInquiryRequestDTO mInquiryRequest;
    public Boolean mAutoBegin;

    public AddInquiry() {}

    public AddInquiry(MobileInquiryRequestDTO request, Boolean autoBegin) {
        mInquiryRequest = request;
        mAutoBegin = autoBegin;
    }

    @Override
    public void saveToSoapObject(SoapObject object) {
        super.saveToSoapObject(object);
        if (mInquiryRequest != null) {
            // The nested element gets an empty namespace and the property name, which is the name
            // loadFromSoapObject matches on.
            SoapObject so = new SoapObject("", "inquiryRequest");
            mInquiryRequest.saveToSoapObject(so);
            object.addSoapObject(so);
        }
        if (mAutoBegin != null) {
            object.addProperty("autoBegin", mAutoBegin);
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

            if ("inquiryRequest".equals(name)) {
                // The value is cast to SoapObject, so an "inquiryRequest" property must arrive as
                // a nested element. The instance from createSoapObject is then filled in place
                // from that same element.
                MobileInquiryRequestDTO val = createSoapObject(MobileInquiryRequestDTO.class, ((SoapObject) value));
                val.loadFromSoapObject((SoapObject) value);
                this.mInquiryRequest = val;
            }

            if ("autoBegin".equals(name)) {
                Boolean val = false;
                try {
                    // "true" in any letter case gives true, and all other text gives false.
                    val = Boolean.parseBoolean(value.toString());
                } catch (NumberFormatException ignore) {
                }
                this.mAutoBegin = val;
            }
        }
    }
}
