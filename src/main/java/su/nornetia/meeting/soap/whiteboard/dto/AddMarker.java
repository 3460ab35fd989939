/*
 * Request that adds a marker at a book and page position: two Integer indexes as plain properties
 * and the marker as a nested SoapObject. Saving writes each non-null field after the base class's
 * properties, the marker into a child element named "marker". Loading walks every property by
 * name, parsing indexes from text and letting a WbElementChangeDTO from createSoapObject read the
 * marker child.
 */
package su.nornetia.meeting.soap.whiteboard.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class AddMarker extends ComplexSoapObject {
    public Integer mBookIndex;
    public Integer mPageIndex;
    public WbElementChangeDTO mMarker;

    public AddMarker() {
    }

    public AddMarker(Integer bookIndex, Integer pageIndex, WbElementChangeDTO marker) {
        this.mBookIndex = bookIndex;
        this.mPageIndex = pageIndex;
        this.mMarker = marker;
    }

    @Override
    public void saveToSoapObject(SoapObject soapObject) {
        super.saveToSoapObject(soapObject);
        // Null indexes are omitted, so the request can lack either index.
        if (mBookIndex != null)
            soapObject.addProperty("bookIndex", mBookIndex);
        if (mPageIndex != null)
            soapObject.addProperty("pageIndex", mPageIndex);
        if (mMarker != null) {
            // Empty namespace, element name "marker"; the marker fills this child itself.
            SoapObject soapObjectMember = new SoapObject("", "marker");
            mMarker.saveToSoapObject(soapObjectMember);
            soapObject.addSoapObject(soapObjectMember);
        }
    }

    @Override
    public void loadFromSoapObject(SoapObject soapObject) {
        super.loadFromSoapObject(soapObject);
        // Refilled by getPropertyInfo for each index of the loop.
        PropertyInfo pi = new PropertyInfo();
        int noOfProperties = soapObject.getPropertyCount();
        for (int pNo = 0; pNo < noOfProperties; pNo++) {
            soapObject.getPropertyInfo(pNo, pi);
            Object pInfoValue = pi.getValue();
            String name = null;
            // Properties with no name and a non-SoapObject value keep a null name and match no
            // field.
            if (pi.getName() != null)
                name = pi.getName();
            else if (pInfoValue instanceof SoapObject) {
                name = ((SoapObject) pInfoValue).getName();
            }
            if ("bookIndex".equals(name)) {
                try {
                    // "3" gives 3; unparsable text gives 0, which is indistinguishable from a real
                    // index 0.
                    mBookIndex = Integer.parseInt(pInfoValue.toString());
                } catch (NumberFormatException e) {
                    mBookIndex = 0;
                }
            }
            if ("pageIndex".equals(name)) {
                try {
                    // Same parsing as bookIndex, so "x" yields page 0.
                    mPageIndex = Integer.parseInt(pInfoValue.toString());
                } catch (NumberFormatException e) {
                    mPageIndex = 0;
                }
            }
            if ("marker".equals(name)) {
                // The value must be a SoapObject; any other type makes the cast throw
                // ClassCastException.
                WbElementChangeDTO marker = createSoapObject(WbElementChangeDTO.class,
                        (SoapObject) pInfoValue);
                marker.loadFromSoapObject((SoapObject) pInfoValue);
                mMarker = marker;
            }
        }
    }
}
