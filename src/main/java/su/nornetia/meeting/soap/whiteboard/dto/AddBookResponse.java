/*
 * Reply holding one Integer result under the property "return". Saving adds it only when non-null;
 * loading parses the property's text and leaves the field null when the property is missing.
 */
package su.nornetia.meeting.soap.whiteboard.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class AddBookResponse extends ComplexSoapObject {
    public Integer mReturn;

    public AddBookResponse() {
    }

    public AddBookResponse(Integer addBookReturn) {
        this.mReturn = addBookReturn;
    }

    @Override
    public void saveToSoapObject(SoapObject soapObject) {
        super.saveToSoapObject(soapObject);
        // Nothing is written for a null result, so the receiver sees no "return" element.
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
            // The name falls back to a nested SoapObject's own name when the property has none.
            if (pi.getName() != null)
                name = pi.getName();
            else if (pInfoValue instanceof SoapObject) {
                name = ((SoapObject) pInfoValue).getName();
            }
            if ("return".equals(name)) {
                try {
                    // "7" gives 7; text that is not an integer, like "7.5", gives 0 instead of
                    // failing.
                    mReturn = Integer.parseInt(pInfoValue.toString());
                } catch (NumberFormatException e) {
                    mReturn = 0;
                }
            }
        }
    }
}
