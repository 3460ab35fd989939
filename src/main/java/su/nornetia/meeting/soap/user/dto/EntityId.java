/*
 * Carries a single string id and maps it to and from an "id" SOAP property, which is omitted when
 * null. Other property names are ignored on load.
 */
package su.nornetia.meeting.soap.user.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class EntityId extends ComplexSoapObject {

    public EntityId() {

    }

    public EntityId(String id) {
        mId = id;
    }

    public String mId;

    @Override
    public void saveToSoapObject(SoapObject soapObject) {
        super.saveToSoapObject(soapObject);
        if (mId != null)
            soapObject.addProperty("id", mId);
    }

    @Override
    public void loadFromSoapObject(SoapObject soapObject) {
        super.loadFromSoapObject(soapObject);
        PropertyInfo info = new PropertyInfo();
        int _count = soapObject.getPropertyCount();
        for (int _i = 0; _i < _count; _i++) {
            soapObject.getPropertyInfo(_i, info);
            Object _value = info.getValue();
            String name = info.name;
            if (name == null && _value instanceof SoapObject)
                name = ((SoapObject) _value).getName();

            // There are three outcomes: a plain value is taken as its text, a missing value leaves
            // mId null, and a nested element gives an empty string. A repeated "id" overwrites the
            // earlier one.
            if ("id".equals(name)) {
                if (!(_value instanceof SoapObject))
                    mId = _value != null ? _value.toString() : null;
                else
                    mId = "";

            }
        }
    }
}
