/*
 * Holds one string id for SOAP transfer: save writes it as an "id" property when it is set, and
 * load scans all properties and picks out the one named "id".
 */
package su.nornetia.meeting.soap.newMobileApp.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class EntityId extends ComplexSoapObject {

    public String mId;

    public EntityId() {
    }

    public EntityId(String pId) {
        mId = pId;
    }

    @Override
    public void saveToSoapObject(SoapObject aSoapObject) {
        super.saveToSoapObject(aSoapObject);

        // save id
        if (mId != null) {
            aSoapObject.addProperty("id", mId);
        }
    }

    @Override
     public void loadFromSoapObject(SoapObject aSoapObject) {
        super.loadFromSoapObject(aSoapObject);

        PropertyInfo info = new PropertyInfo();
        int count = aSoapObject.getPropertyCount();
        for (int i = 0; i < count; i++) {
            aSoapObject.getPropertyInfo(i, info);
            Object val = info.getValue();
            String name = info.name;
            // Nested children may lack a property name, so their element name is used for the
            // match.
            if ((name == null) && (val instanceof SoapObject)) {
                name = ((SoapObject) val).getName();
            }

            if ("id".equals(name)) {
                if (!(val instanceof SoapObject)) {
                    // Here a null value gives a null id rather than calling toString on it; a
                    // nested element under "id" gives the empty string.
                    mId = val != null ? val.toString() : null;

                } else {
                    mId = "";
                }

            }

        }

    }

}
