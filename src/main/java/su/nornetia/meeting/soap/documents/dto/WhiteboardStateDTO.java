/*
 * Extends the presentation state with a book index and a zoom factor. Both methods first let
 * PresentationStateDTO handle its part of the same SoapObject, then write or read "bookIndex" and
 * "zoom" as simple properties. Null fields are skipped on save.
 */
package su.nornetia.meeting.soap.documents.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class WhiteboardStateDTO extends PresentationStateDTO {

    public Integer mBookIndex;
    public Double mZoom;

    public WhiteboardStateDTO() {}

    public WhiteboardStateDTO(Integer bookIndex, Double zoom) {
        mBookIndex = bookIndex;
        mZoom = zoom;
    }

    @Override
    public void saveToSoapObject(SoapObject object) {
        super.saveToSoapObject(object);
        if (mBookIndex != null) {
            object.addProperty("bookIndex", mBookIndex);
        }
        if (mZoom != null) {
            object.addProperty("zoom", mZoom);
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

            // Properties with other names, including the ones the superclass reads, pass through
            // this loop without effect.
            if ("bookIndex".equals(name)) {
                Integer val = 0;
                try {
                    // Text such as "3" gives 3, and text that will not parse leaves the index at
                    // 0.
                    val = Integer.parseInt(value.toString());
                } catch (NumberFormatException ignore) {
                }
                this.mBookIndex = val;
            }

            if ("zoom".equals(name)) {
                Double val = 0d;
                // Text such as "1.25" gives 1.25, and text that will not parse leaves the zoom at
                // 0.0.
                try {
                    val = Double.parseDouble(value.toString());
                } catch (NumberFormatException ignore) {
                }
                this.mZoom = val;
            }
        }
    }
}
