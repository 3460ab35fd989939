/*
 * Carries one MobileInquiryAnswerDTO as a child element named "return" and copies it to and from a
 * ksoap2 SoapObject. Saving writes the base class content and then the nested answer. Loading
 * scans every property and rebuilds the answer from the one named "return".
 */
package su.nornetia.meeting.soap.inquiry.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class SubmitAnswerResponse extends ComplexSoapObject {

    public MobileInquiryAnswerDTO mReturn;

    public SubmitAnswerResponse() {
    }

    public SubmitAnswerResponse(MobileInquiryAnswerDTO aReturn) {
        this.mReturn = aReturn;
    }

    @Override
    public void saveToSoapObject(SoapObject soapObject) {
        super.saveToSoapObject(soapObject);
        // When mReturn is null, no "return" element is added.
        if (mReturn != null) {
            SoapObject returnSoapObject = new SoapObject("", "return");
            mReturn.saveToSoapObject(returnSoapObject);
            soapObject.addSoapObject(returnSoapObject);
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
            // Unnamed nested objects use their element name, so a child tagged "return" is found.
            if (name == null && value instanceof SoapObject) {
                name = ((SoapObject) value).getName();
            }
            if ("return".equals(name)) {
                // The value must be a SoapObject, and a later "return" replaces an earlier one.
                this.mReturn = (MobileInquiryAnswerDTO) createSoapObject(MobileInquiryAnswerDTO.class, (SoapObject) value);
                this.mReturn.loadFromSoapObject((SoapObject) value);
            }
        }
    }

}
