/*
 * Reply to starting an inquiry, carrying the resulting MobileInquiryPollDTO under "return" in the
 * same element layout as AddInquiryResponse. Saving nests the poll's own properties in that
 * element. Loading scans every property and rebuilds the poll only when a "return" element is
 * found, so otherwise mReturn keeps its current value.
 */
package su.nornetia.meeting.soap.inquiry.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class BeginInquiryResponse extends ComplexSoapObject {

    public MobileInquiryPollDTO mReturn;

    public BeginInquiryResponse() {}

    public BeginInquiryResponse(MobileInquiryPollDTO response) {
        mReturn = response;
    }

    @Override
    public void saveToSoapObject(SoapObject object) {
        super.saveToSoapObject(object);
        if (mReturn != null) {
            // A null poll produces no "return" element at all, so the reply carries only the
            // superclass content.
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
            if (name == null && value instanceof SoapObject) {
                name = ((SoapObject) value).getName();
            }

            if ("return".equals(name)) {
                // The poll is created through createSoapObject and then populated from the same
                // element it was created from.
                MobileInquiryPollDTO val = createSoapObject(MobileInquiryPollDTO.class,
                                                            ((SoapObject) value));
                val.loadFromSoapObject((SoapObject) value);
                this.mReturn = val;
            }
        }
    }
}
