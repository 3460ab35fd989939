/*
 * Request holding the ProfileId of the contact to invite, mapped to a child element named
 * "targetProfileId" of a ksoap2 SoapObject. Save and load call the superclass first. A null id is
 * not written, and loading sets mTargetProfileId from the last "targetProfileId" child it meets.
 */
package su.nornetia.meeting.soap.contact.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class InviteContact extends ComplexSoapObject {

    public ProfileId mTargetProfileId;

    public InviteContact() {
    }

    public InviteContact(ProfileId aTargetProfileId) {
        super();
        mTargetProfileId = aTargetProfileId;
    }

    @Override
    public void saveToSoapObject(SoapObject aSoapObject) {
        super.saveToSoapObject(aSoapObject);

        // Skipping a null id leaves the element out rather than empty, so loading this output
        // leaves the field null.
        if (null != mTargetProfileId) {
            SoapObject aTargetProfileIdObject = new SoapObject("", "targetProfileId");
            mTargetProfileId.saveToSoapObject(aTargetProfileIdObject);
            aSoapObject.addSoapObject(aTargetProfileIdObject);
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
            // A property with no name is matched by the name of the nested element it contains.
            if (null == aName && aPropertyValue instanceof SoapObject) {
                aName = ((SoapObject) aPropertyValue).getName();
            }
            if ("targetProfileId".equals(aName)) {

                // The value must be a nested SoapObject: the cast raises ClassCastException if
                // plain text arrives under this name.
                ProfileId aTargetProfileIdObject = createSoapObject(ProfileId.class,
                        (SoapObject) aPropertyValue);
                aTargetProfileIdObject.loadFromSoapObject((SoapObject) aPropertyValue);
                mTargetProfileId = aTargetProfileIdObject;

            }
        }

    }

}
