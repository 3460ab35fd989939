/*
 * Adds right and bottom side integers to the presentation state and moves them to and from a
 * SoapObject after the parent's own properties. Saving leaves out either side while it is null.
 * Loading scans every property after the parent has read its share.
 */
package su.nornetia.meeting.soap.media.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class DocumentStateDTO extends PresentationStateDTO {

    public Integer mRightSide;
    public Integer mBottomSide;
    public DocumentStateDTO() {
    }

    /**
     * Either argument may be null, and a null side is simply left out when saving.
     */
    public DocumentStateDTO(Integer rightSide, Integer bottomSide) {
        mRightSide = rightSide;
        mBottomSide = bottomSide;
    }

    @Override
    public void saveToSoapObject(SoapObject soapObject) {
        super.saveToSoapObject(soapObject);
        if (mRightSide != null) {
            soapObject.addProperty("rightSide", mRightSide);
        }
        if (mBottomSide != null) {
            soapObject.addProperty("bottomSide", mBottomSide);
        }
    }

    @Override
    public void loadFromSoapObject(SoapObject soapObject) {
        super.loadFromSoapObject(soapObject);
        PropertyInfo propertyInfo = new PropertyInfo();
        int propertyCount = soapObject.getPropertyCount();
        for (int i = 0; i < propertyCount; i++) {
            soapObject.getPropertyInfo(i, propertyInfo);
            Object properyObject = propertyInfo.getValue();
            String name = propertyInfo.name;
            if (name == null && properyObject instanceof SoapObject) {
                name = ((SoapObject) properyObject).getName();
            }
            // Any text that is not an integer sets the side to 0, so "abc" reads as 0. A side with
            // no matching property keeps its current value.
            if ("rightSide".equals(name)) {
                try {
                    mRightSide = Integer.parseInt(properyObject.toString());
                } catch(NumberFormatException e) {
                    mRightSide = 0;
                }
                continue;
            }
            if ("bottomSide".equals(name)) {
                try {
                    mBottomSide = Integer.parseInt(properyObject.toString());
                } catch(NumberFormatException e) {
                    mBottomSide = 0;
                }
                continue;
            }
        }
    }
}
