/*
 * Request body with one ConferenceSessionId, sent under the element name "arg0" and read back from
 * a property of that name. Saving delegates the identifier's fields to the identifier itself
 * inside a child SoapObject. Loading creates a new identifier through createSoapObject before
 * letting it read its own fields.
 */
package su.nornetia.meeting.soap.newMobileApp.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class GetRoomForEdit extends ComplexSoapObject {

    public ConferenceSessionId mArg0;

    public GetRoomForEdit() {
    }

    public GetRoomForEdit(ConferenceSessionId mArg0) {
        this.mArg0 = mArg0;
    }

    @Override
    public void saveToSoapObject(SoapObject parent) {
        super.saveToSoapObject(parent);
        // With no identifier set, the request carries no "arg0" element.
        if (mArg0 != null) {
            SoapObject complexObject = new SoapObject("", "arg0");
            mArg0.saveToSoapObject(complexObject);
            parent.addSoapObject(complexObject);
        }
    }

    @Override
    public void loadFromSoapObject(SoapObject parent) {
        super.loadFromSoapObject(parent);
        PropertyInfo info = new PropertyInfo();

        for (int i = 0, count = parent.getPropertyCount(); i < count; ++i) {
            parent.getPropertyInfo(i, info);
            Object value = info.getValue();
            String propertyName = info.name;
            if (propertyName == null && value instanceof SoapObject) {
                propertyName = ((SoapObject) value).getName();
            }

            // The field name and this string must match the one used when saving; the value must
            // be a nested SoapObject for the cast.
            if ("arg0".equals(propertyName)) {
                ConferenceSessionId object = createSoapObject(ConferenceSessionId.class, (SoapObject) value);
                object.loadFromSoapObject((SoapObject) value);
                mArg0 = object;
            }
        }
    }
}
