/*
 * Reply to an inquiry add call, holding the resulting poll under the element name "return". Saving
 * nests the poll's own serialized form. Loading finds the "return" element by name and rebuilds a
 * MobileInquiryPollDTO from it, leaving mReturn untouched when no such element is present.
 */
package su.nornetia.meeting.soap.inquiry.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class AddInquiryResponse extends ComplexSoapObject {

    public MobileInquiryPollDTO mReturn;

    public AddInquiryResponse() {}

    public AddInquiryResponse(MobileInquiryPollDTO aReturn) {
        mReturn = aReturn;
    }

    @Override
    public void saveToSoapObject(SoapObject object) {
        super.saveToSoapObject(object);
        if (mReturn != null) {
            SoapObject so = new SoapObject("", "return");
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
            // Unnamed properties are matched through the nested object's own name, so a "return"
            // element is found either way.
            if (name == null && value instanceof SoapObject) {
                name = ((SoapObject) value).getName();
            }

            if ("return".equals(name)) {
                MobileInquiryPollDTO val = createSoapObject(MobileInquiryPollDTO.class,
                        ((SoapObject) value));
                // If several "return" elements appear, each one is built in turn and the last one
                // wins.
                val.loadFromSoapObject((SoapObject) value);
                this.mReturn = val;
            }
        }
    }
}
