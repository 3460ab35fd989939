/*
 * Reply holding one Integer result, read from and written to a property named "return". Saving
 * adds it only when non-null. Loading parses the property's text, so the field stays null when the
 * property is absent.
 */
package su.nornetia.meeting.soap.whiteboard.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class AddBookBasedOnDocumentResponse extends ComplexSoapObject {
    public Integer mReturn;

    public AddBookBasedOnDocumentResponse() {
    }

    public AddBookBasedOnDocumentResponse(Integer ret) {
        this.mReturn = ret;
    }

    @Override
    public void saveToSoapObject(SoapObject soapObject) {
        super.saveToSoapObject(soapObject);
        // The Integer is added as a boxed value and is not converted to text here.
        if (mReturn != null)
            soapObject.addProperty("return", mReturn);
    }

    @Override
    public void loadFromSoapObject(SoapObject soapObject) {
        super.loadFromSoapObject(soapObject);
        PropertyInfo pi = new PropertyInfo();
        int noOfProperties = soapObject.getPropertyCount();
        for (int pNo = 0; pNo < noOfProperties; pNo++) {
            soapObject.getPropertyInfo(pNo, pi);
            Object pInfoValue = pi.getValue();
            String name = null;
            // Unnamed non-SoapObject properties keep a null name and are skipped.
            if (pi.getName() != null)
                name = pi.getName();
            else if (pInfoValue instanceof SoapObject) {
                name = ((SoapObject) pInfoValue).getName();
            }
            if ("return".equals(name)) {
                try {
                    // "42" gives 42, while unparsable text such as "abc" or an empty nested
                    // object's text gives 0, so 0 can also mean the value was unreadable.
                    mReturn = Integer.parseInt(pInfoValue.toString());
                } catch (NumberFormatException e) {
                    mReturn = 0;
                }
            }
        }
    }
}
