/*
 * Carries a presentation's view position and page as three optional integers, stored as simple
 * leftSide, topSide and pageIndex properties of a SoapObject. Saving and loading each delegate to
 * the superclass on the same object first, then handle these three names.
 */
package su.nornetia.meeting.soap.media.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * DTO for class PresentationStateDTO
 */

public class PresentationStateDTO extends IvcsDTO {
    public Integer mLeftSide;
    public Integer mTopSide;
    public Integer mPageIndex;

    public PresentationStateDTO() {
        super();
    }

    /**
     * Any argument may be null, and a null field is left out when saving.
     */
    public PresentationStateDTO(Integer paramLeftSide, Integer paramTopSide, Integer paramPageIndex) {
        super();
        mLeftSide = paramLeftSide;
        mTopSide = paramTopSide;
        mPageIndex = paramPageIndex;
    }

    /**
     * Save object to SoapObject
     */
    @Override
    public void saveToSoapObject(org.ksoap2.serialization.SoapObject myobject) {
        super.saveToSoapObject(myobject);
        // Properties are written in the order left, top, page; loading matches by name, so this
        // order is not needed to read them back.
        if (mLeftSide != null) {
            myobject.addProperty("leftSide", mLeftSide);
        }

        if (mTopSide != null) {
            myobject.addProperty("topSide", mTopSide);
        }

        if (mPageIndex != null) {
            myobject.addProperty("pageIndex", mPageIndex);
        }
    }

    /**
     * Load object from SoapObject
     */
    @Override
    public void loadFromSoapObject(org.ksoap2.serialization.SoapObject mysoapobject) {
        super.loadFromSoapObject(mysoapobject);
        PropertyInfo info = new PropertyInfo();
        int count = mysoapobject.getPropertyCount();
        for (int i = 0; i < count; i++) {
            mysoapobject.getPropertyInfo(i, info);
            Object obj = info.getValue();

            if (info.name == null && obj instanceof SoapObject) {
                info.name = ((SoapObject) obj).getName();
            }

            if ("leftSide".equals(info.name)) {
                try {
                    // "40" parses to 40; "40.5", empty text or a value past int range fails, and 0
                    // is stored instead.
                    mLeftSide = Integer.parseInt(obj.toString());
                } catch (NumberFormatException nf) {
                    mLeftSide = (int) 0;
                }
            }

            if ("topSide".equals(info.name)) {
                try {
                    mTopSide = Integer.parseInt(obj.toString());
                } catch (NumberFormatException nf) {
                    mTopSide = (int) 0;
                }
            }

            // If pageIndex appears twice, the later entry wins, since each match overwrites the
            // field.
            if ("pageIndex".equals(info.name)) {
                try {
                    mPageIndex = Integer.parseInt(obj.toString());
                } catch (NumberFormatException nf) {
                    mPageIndex = (int) 0;
                }
            }
        }
    }
}
