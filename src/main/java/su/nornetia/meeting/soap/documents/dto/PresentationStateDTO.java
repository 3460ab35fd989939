/*
 * Holds a presentation's left and top offsets and its page index as three nullable integers, and
 * copies them to and from a ksoap2 SoapObject on top of whatever the IvcsDTO parent writes and
 * reads. Saving calls the parent first, then adds one property for each non-null field, so an
 * unset field is simply absent from the message. Loading also calls the parent first, then scans
 * every property by name and overwrites only the fields it finds.
 */
package su.nornetia.meeting.soap.documents.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * Complex type "PresentationStateDTO".
 */
public class PresentationStateDTO extends IvcsDTO {
    /**
     * Null means not set, and a null field is left out when saving.
     */
    public Integer mLeftSide;
    public Integer mTopSide;
    public Integer mPageIndex;

    /**
     * Standard constructor.
     */
    public PresentationStateDTO() {
    }

    /**
     *
     * @param leftSide  May be {@code null}.
     * @param topSide  May be {@code null}.
     * @param pageIndex  May be {@code null}.
     */
    public PresentationStateDTO(Integer leftSide, Integer topSide, Integer pageIndex) {
        mLeftSide = leftSide;
        mTopSide = topSide;
        mPageIndex = pageIndex;
    }

    @Override
    public void saveToSoapObject(SoapObject soapObject) {
        super.saveToSoapObject(soapObject);
        if (mLeftSide != null) {
            soapObject.addProperty("leftSide", mLeftSide);
        }
        if (mTopSide != null) {
            soapObject.addProperty("topSide", mTopSide);
        }
        if (mPageIndex != null) {
            soapObject.addProperty("pageIndex", mPageIndex);
        }
    }

    @Override
    public void loadFromSoapObject(SoapObject soapObject) {
        super.loadFromSoapObject(soapObject);
        PropertyInfo pi = new PropertyInfo();
        for (int i = 0, count = soapObject.getPropertyCount(); i < count; i++) {
            soapObject.getPropertyInfo(i, pi);
            Object value = pi.getValue();
            String name = pi.name;
            // An unnamed complex property is matched by its element name instead.
            if (name == null && value instanceof SoapObject) {
                name = ((SoapObject) value).getName();
            }
            if ("leftSide".equals(name)) {
                try {
                    // Text that is not an integer, such as "12.5" or "", yields 0 instead of
                    // failing the whole load. A repeated property overwrites the earlier value.
                    mLeftSide = Integer.parseInt(value.toString());
                } catch (NumberFormatException e) {
                    mLeftSide = 0;
                }
            }
            if ("topSide".equals(name)) {
                try {
                    mTopSide = Integer.parseInt(value.toString());
                } catch (NumberFormatException e) {
                    mTopSide = 0;
                }
            }
            if ("pageIndex".equals(name)) {
                try {
                    mPageIndex = Integer.parseInt(value.toString());
                } catch (NumberFormatException e) {
                    mPageIndex = 0;
                }
            }
        }
    }
}
