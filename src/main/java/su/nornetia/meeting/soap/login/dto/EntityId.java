/*
 * Base for identifiers that travel as one text property named id. Subclasses such as
 * ConferenceSessionId inherit both save and load.
 */
package su.nornetia.meeting.soap.login.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class EntityId extends ComplexSoapObject {
    public String mId;


    /* Constructors */
    public EntityId() {
        super();
    }

    public EntityId(String id) {
        mId = id;
    }


    /* Save and load */
    @Override
    public void saveToSoapObject(SoapObject object) {
        super.saveToSoapObject(object);
        // A null id adds no id property at all, rather than an empty one.
        if (mId != null) {
            object.addProperty("id", mId);
        }

    }

    @Override
    public void loadFromSoapObject(SoapObject object) {
        super.loadFromSoapObject(object);
        PropertyInfo propertyInfo = new PropertyInfo();
        for (int i = 0, propertyCount = object.getPropertyCount(); i < propertyCount; i++) {
            object.getPropertyInfo(i, propertyInfo);
            Object value = propertyInfo.getValue();
            String name = propertyInfo.name;
            // Unnamed nested elements are matched by their own element name.
            if (name == null && value instanceof SoapObject) {
                name = ((SoapObject) value).getName();
            }
            if ("id".equals(name)) {
                if (!(value instanceof SoapObject)) {
                    // A null value gives a null id, while a nested element in place of text gives
                    // an empty string.
                    mId = value != null ? value.toString() : null;
                } else {
                    mId = "";
                }
            }
        }
    }
}
