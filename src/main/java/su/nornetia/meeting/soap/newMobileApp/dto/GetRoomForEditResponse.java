/*
 * Response wrapper converting an EditRoomDTO result to and from a ksoap2 SoapObject under the
 * element name "return". The room data serializes itself into a child element on save. On load it
 * is rebuilt from the "return" property through createSoapObject and its own loadFromSoapObject.
 */
package su.nornetia.meeting.soap.newMobileApp.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class GetRoomForEditResponse extends ComplexSoapObject {

    public EditRoomDTO mReturn;

    public GetRoomForEditResponse() {
    }

    public GetRoomForEditResponse(EditRoomDTO mReturn) {
        this.mReturn = mReturn;
    }

    @Override
    public void saveToSoapObject(SoapObject parent) {
        super.saveToSoapObject(parent);
        // A null result is left out of the message entirely.
        if (mReturn != null) {
            SoapObject complexObject = new SoapObject("", "return");
            mReturn.saveToSoapObject(complexObject);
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
            // Falls back to the nested element's name for unnamed properties.
            if (propertyName == null && value instanceof SoapObject) {
                propertyName = ((SoapObject) value).getName();
            }

            // A repeated "return" element overwrites the previous room data.
            if ("return".equals(propertyName)) {
                EditRoomDTO object = createSoapObject(EditRoomDTO.class, (SoapObject) value);
                object.loadFromSoapObject((SoapObject) value);
                mReturn = object;
            }
        }
    }
}
