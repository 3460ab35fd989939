/*
 * Profile summary with a ProfileId and a name, built on IvcsDTO and mapped to a ksoap2 SoapObject.
 * The id goes into a nested "id" element and the name into a simple "name" property. Loading reads
 * the parent's part first, then scans every property for these two names.
 */
package su.nornetia.meeting.soap.contact.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class MobileBaseProfileDTO extends IvcsDTO {

    public ProfileId mId;
    public String mName;

    public MobileBaseProfileDTO() {
    }

    public MobileBaseProfileDTO(ProfileId aId, String aName) {
        super();
        mId = aId;
        mName = aName;
    }

    @Override
    public void saveToSoapObject(SoapObject aSoapObject) {
        super.saveToSoapObject(aSoapObject);

        // Null fields are left out, so loading such output leaves them null rather than empty.
        if (null != mId) {
            SoapObject aIdObject = new SoapObject("", "id");
            mId.saveToSoapObject(aIdObject);
            aSoapObject.addSoapObject(aIdObject);
        }

        if (null != mName) {
            aSoapObject.addProperty("name", mName);
        }

    }

    @Override
    public void loadFromSoapObject(SoapObject aSoapObject) {
        super.loadFromSoapObject(aSoapObject);


        PropertyInfo aPropertyInfo = new PropertyInfo();
        int aPropertyCount = aSoapObject.getPropertyCount();
        String aName;
        Object aPropertyValue;
        for (int i = 0; i < aPropertyCount; i++) {
            aSoapObject.getPropertyInfo(i, aPropertyInfo);
            aPropertyValue = aPropertyInfo.getValue();
            aName = aPropertyInfo.name;
            if (null == aName && aPropertyValue instanceof SoapObject) {
                aName = ((SoapObject) aPropertyValue).getName();
            }
            // The "id" value is cast to SoapObject and filled by ProfileId.loadFromSoapObject. A
            // later "id" replaces an earlier one.
            if ("id".equals(aName)) {
                ProfileId aIdObject = createSoapObject(ProfileId.class,
                        (SoapObject) aPropertyValue);
                aIdObject.loadFromSoapObject((SoapObject) aPropertyValue);
                mId = aIdObject;
            }
            if ("name".equals(aName)) {
                if (!(aPropertyValue instanceof SoapObject)) {
                    mName = String.valueOf(aPropertyValue.toString());
                } else {
                    // A nested element under "name" is read as the empty string, not as its text.
                    mName = "";
                }
            }
        }

    }



}
