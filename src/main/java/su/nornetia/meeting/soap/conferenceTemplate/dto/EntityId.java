/*
 * Carries one string identifier as a SOAP property named "id", written only when set and read back
 * from either a plain value or a nested element.
 */
package su.nornetia.meeting.soap.conferenceTemplate.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class EntityId extends ComplexSoapObject
{
    public String mId;

    public EntityId()
    {
    }

    public EntityId(String id)
    {
        mId = id;
    }

    public void saveToSoapObject(SoapObject soapObject)
    {
        super.saveToSoapObject(soapObject);

        if (mId != null) {
            soapObject.addProperty("id", mId);
        }
    }

    public void loadFromSoapObject(SoapObject soapObject)
    {
        super.loadFromSoapObject(soapObject);

        // Each property's name comes from its PropertyInfo or, when that is null, from the nested
        // object's own name.
        PropertyInfo propertyInfo = new PropertyInfo();
        for (int index = 0, count = soapObject.getPropertyCount(); index < count; index++) {
            soapObject.getPropertyInfo(index, propertyInfo);
            Object propertyObject = propertyInfo.getValue();

            String t = propertyInfo.name;
            if (t == null && propertyObject instanceof SoapObject) {
                t = ((SoapObject) propertyObject).getName();
            }

            // A plain value becomes its text and a nested object an empty string. With several
            // "id" properties the last one wins; with none, mId keeps its prior value.
            if ("id".equals(t)) {
                if (propertyObject instanceof SoapObject == false) {
                    mId = propertyObject != null ? propertyObject.toString() : null;
                } else {
                    mId = "";
                }
            }
        }
    }
}
