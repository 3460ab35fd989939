/*
 * Extends IvcsDTO with a ProfileId and a name and copies both to and from a ksoap2 SoapObject. The
 * id is written as a nested "id" element and the name as a plain "name" property, each only when
 * it is not null. Loading reads the base fields first, then matches properties by name.
 */
package su.nornetia.meeting.soap.login.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class BaseProfileDTO extends IvcsDTO {

    public ProfileId mId;
    public String mName;

    public BaseProfileDTO() {
    }

    public BaseProfileDTO(ProfileId aId, String aName) {
        this.mId = aId;
        this.mName = aName;
    }

    @Override
    public void saveToSoapObject(SoapObject soapObject) {
        super.saveToSoapObject(soapObject);
        // The id is nested because ProfileId serialises itself into its own SoapObject, while the
        // name is a simple string property.
        if (mId != null) {
            SoapObject idSoapObject = new SoapObject("", "id");
            mId.saveToSoapObject(idSoapObject);
            soapObject.addSoapObject(idSoapObject);
        }
        if (mName != null) {
            soapObject.addProperty("name", mName);
        }
    }

    @Override
    public void loadFromSoapObject(SoapObject soapObject) {
        super.loadFromSoapObject(soapObject);
        PropertyInfo propertyInfo = new PropertyInfo();
        for (int i = 0, n = soapObject.getPropertyCount(); i < n; i++) {
            soapObject.getPropertyInfo(i, propertyInfo);
            Object value = propertyInfo.getValue();
            String name = propertyInfo.name;
            // An unnamed nested object takes its element name so that "id" can still match.
            if (name == null && value instanceof SoapObject) {
                name = ((SoapObject) value).getName();
            }
            if ("id".equals(name)) {
                this.mId = (ProfileId) createSoapObject(ProfileId.class, (SoapObject) value);
                this.mId.loadFromSoapObject((SoapObject) value);
            }
            if ("name".equals(name)) {
                // A name that arrives as a nested SoapObject instead of a plain value is stored as
                // the empty string, not as that object's text.
                if (!(value instanceof SoapObject)) {
                    this.mName = String.valueOf(value.toString());
                } else {
                    this.mName = "";
                }
            }
        }
    }

}
