/*
 * Wraps a single string identifier carried as the "id" property. It writes the identifier only
 * when set and reads it back from a matching property, ignoring all others.
 */
package su.nornetia.meeting.soap.documents.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class EntityId extends ComplexSoapObject {

    public String mId;
    public EntityId() {
    }

    public EntityId(String id) {
        mId = id;
    }

    @Override
    public void saveToSoapObject(SoapObject soapObject) {
        super.saveToSoapObject(soapObject);
        // A null id writes nothing, so the element carries no "id" at all.
        if (mId != null) {
            soapObject.addProperty("id", mId);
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
            // An unnamed nested SoapObject is matched by its own element name.
            if (name == null && properyObject instanceof SoapObject) {
                name = ((SoapObject) properyObject).getName();
            }
            if ("id".equals(name)) {
                if (!(properyObject instanceof SoapObject)) {
                    // A null value keeps the id null, while any plain value is stored as its text.
                    mId = properyObject != null ? properyObject.toString() : null;
                } else {
                    // A nested element where text is expected gives "", so "" and null mean
                    // different things here.
                    mId = "";
                }
                continue;
            }
        }
    }
}
