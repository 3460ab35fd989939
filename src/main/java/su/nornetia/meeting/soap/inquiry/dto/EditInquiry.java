/*
 * Request to change an existing inquiry, holding the InquiryId to change, the replacement
 * MobileInquiryRequestDTO and the autoBegin flag. Saving writes the id and the request as nested
 * elements "id" and "inquiryRequest", then autoBegin as a simple property, each only when
 * non-null. Loading walks every property, rebuilds the nested objects from their elements and
 * parses the flag. The layout is AddInquiry's plus the identifier element.
 */
package su.nornetia.meeting.soap.inquiry.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class EditInquiry extends ComplexSoapObject {

    public InquiryId mId;
    public MobileInquiryRequestDTO mInquiryRequest;
    public Boolean mAutoBegin;

    public EditInquiry() {}

    public EditInquiry(InquiryId id, MobileInquiryRequestDTO request, Boolean autoBegin) {
        mId = id;
        mInquiryRequest = request;
        mAutoBegin = autoBegin;
    }

    @Override
    public void saveToSoapObject(SoapObject object) {
        super.saveToSoapObject(object);
        if (mId != null) {
            // The identifier element is called "id" here, not "inquiryId" as in BeginInquiry, and
            // loadFromSoapObject matches this same name.
            SoapObject so = new SoapObject("", "id");
            mId.saveToSoapObject(so);
            object.addSoapObject(so);
        }
        if (mInquiryRequest != null) {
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

            if ("id".equals(name)) {
                // Both nested branches cast to SoapObject, so "id" and "inquiryRequest" must
                // arrive as elements.
                InquiryId val = createSoapObject(InquiryId.class, ((SoapObject) value));
                val.loadFromSoapObject((SoapObject) value);
                this.mId = val;
            }

            if ("inquiryRequest".equals(name)) {
                MobileInquiryRequestDTO val = createSoapObject(MobileInquiryRequestDTO.class,
                                                               ((SoapObject) value));
                val.loadFromSoapObject((SoapObject) value);
                this.mInquiryRequest = val;
            }

            if ("autoBegin".equals(name)) {
                Boolean val = false;
                try {
                    // For example, "True" gives true and "yes" gives false. A missing property
                    // leaves mAutoBegin unchanged.
                    val = Boolean.parseBoolean(value.toString());
                } catch (NumberFormatException ignore) {
                }
                this.mAutoBegin = val;
            }
        }
    }
}
