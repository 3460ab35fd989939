/*
 * Request body holding one ContactId, written into and read from a child element named "id" of a
 * ksoap2 SoapObject after the superclass has handled its part. A null id is left out on save. On
 * load, mId changes only when an "id" child is found.
 */
package su.nornetia.meeting.soap.contact.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class GetContact extends ComplexSoapObject {

    public ContactId mId;

    public GetContact() {
    }

    public GetContact(ContactId aId) {
        super();
        mId = aId;
    }

    @Override
    public void saveToSoapObject(SoapObject aSoapObject) {
        super.saveToSoapObject(aSoapObject);

        // The nested SoapObject is created with an empty namespace and the name "id", which is the
        // name that load looks for.
        if (null != mId) {
            SoapObject aIdObject = new SoapObject("", "id");
            mId.saveToSoapObject(aIdObject);
            aSoapObject.addSoapObject(aIdObject);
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
            // A later "id" child overwrites an earlier one.
            if ("id".equals(aName)) {
                ContactId aIdObject = createSoapObject(ContactId.class,
                        (SoapObject) aPropertyValue);
                aIdObject.loadFromSoapObject((SoapObject) aPropertyValue);
                mId = aIdObject;
            }
        }

    }



}
