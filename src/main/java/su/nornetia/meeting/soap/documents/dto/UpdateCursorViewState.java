/*
 * Carries a cursor's left and top position and its visibility for a SOAP call. Saving writes each
 * non-null field as a simple property, and loading reads them back by name in any order. On load,
 * unparsable numbers become 0, and fields whose properties are absent keep their current values.
 */
package su.nornetia.meeting.soap.documents.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class UpdateCursorViewState extends ComplexSoapObject {

    public Integer mLeft;
    public Integer mTop;
    public Boolean mVisible;

    public UpdateCursorViewState() {}

    public UpdateCursorViewState(Integer left, Integer top, Boolean visible) {
        mLeft = left;
        mTop = top;
        mVisible = visible;
    }

    @Override
    public void saveToSoapObject(SoapObject object) {
        super.saveToSoapObject(object);
        if (mLeft != null) {
            object.addProperty("left", mLeft);
        }
        if (mTop != null) {
            object.addProperty("top", mTop);
        }
        if (mVisible != null) {
            object.addProperty("visible", mVisible);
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
            // A property with no name but holding a nested object is matched by that object's
            // element name.
            if (name == null && value instanceof SoapObject) {
                name = ((SoapObject) value).getName();
            }

            if ("left".equals(name)) {
                Integer val = 0;
                try {
                    // Bad text such as "12.5" makes the parse fail, so the field is set to 0
                    // rather than left null.
                    val = Integer.parseInt(value.toString());
                } catch (NumberFormatException ignore) {
                }
                this.mLeft = val;
            }

            if ("top".equals(name)) {
                Integer val = 0;
                try {
                    val = Integer.parseInt(value.toString());
                } catch (NumberFormatException ignore) {
                }
                this.mTop = val;
            }

            if ("visible".equals(name)) {
                Boolean val = false;
                try {
                    // parseBoolean ignores letter case, so "TRUE" gives true, while any other
                    // text, including "1", gives false.
                    val = Boolean.parseBoolean(value.toString());
                } catch (NumberFormatException ignore) {
                }
                this.mVisible = val;
            }
        }
    }
}
