/*
 * Extends PresentationStateDTO with two Integer edges, rightSide and bottomSide, stored as SOAP
 * properties. Saving lets the superclass write its properties first, then adds each non-null edge.
 * Loading lets the superclass read first, then scans every property again, including those the
 * superclass handled, and picks out the two names.
 */
package su.nornetia.meeting.soap.whiteboard.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class DocumentStateDTO extends PresentationStateDTO {
    public Integer mRightSide;
    public Integer mBottomSide;

    public DocumentStateDTO() {
    }

    public DocumentStateDTO(Integer rightSide, Integer bottomSide) {
        this.mRightSide = rightSide;
        this.mBottomSide = bottomSide;
    }

    @Override
    public void saveToSoapObject(SoapObject soapObject) {
        super.saveToSoapObject(soapObject);
        // Null edges are left out, so a reader may find only one of them.
        if (mRightSide != null)
            soapObject.addProperty("rightSide", mRightSide);
        if (mBottomSide != null)
            soapObject.addProperty("bottomSide", mBottomSide);
    }

    @Override
    public void loadFromSoapObject(SoapObject soapObject) {
        super.loadFromSoapObject(soapObject);
        // One PropertyInfo is refilled for each property index.
        PropertyInfo pi = new PropertyInfo();
        int noOfProperties = soapObject.getPropertyCount();
        for (int pNo = 0; pNo < noOfProperties; pNo++) {
            soapObject.getPropertyInfo(pNo, pi);
            Object pInfoValue = pi.getValue();
            String name = null;
            // Names come from the property info, or from a nested SoapObject when the info has
            // none.
            if (pi.getName() != null)
                name = pi.getName();
            else if (pInfoValue instanceof SoapObject) {
                name = ((SoapObject) pInfoValue).getName();
            }
            if ("rightSide".equals(name)) {
                try {
                    // "1024" gives 1024; text that is not an integer gives 0.
                    mRightSide = Integer.parseInt(pInfoValue.toString());
                } catch (NumberFormatException e) {
                    mRightSide = 0;
                }
            }
            if ("bottomSide".equals(name)) {
                try {
                    // Parsed like rightSide, so "abc" yields 0 and an absent property leaves null.
                    mBottomSide = Integer.parseInt(pInfoValue.toString());
                } catch (NumberFormatException e) {
                    mBottomSide = 0;
                }
            }
        }
    }
}
