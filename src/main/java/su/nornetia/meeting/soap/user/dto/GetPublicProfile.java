/*
 * Requests another user's public profile by id. The ProfileId is written as a nested child element
 * named profileId only when it is set. On load, that child is turned back into a ProfileId through
 * createSoapObject, followed by the ProfileId's own loadFromSoapObject.
 */
package su.nornetia.meeting.soap.user.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class GetPublicProfile extends ComplexSoapObject {

    public GetPublicProfile() {
    }

    public GetPublicProfile(ProfileId profileId) {
        mProfileId = profileId;
    }

    public ProfileId mProfileId;

    @Override
    public void saveToSoapObject(SoapObject soapObject) {
        super.saveToSoapObject(soapObject);

        // Leaving mProfileId null sends a request with no profileId element at all, not an empty
        // one.
        if (mProfileId != null) {
            SoapObject _obj = new SoapObject("", "profileId");
            mProfileId.saveToSoapObject(_obj);
            soapObject.addSoapObject(_obj);
        }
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

            // Other child names are ignored, and a later profileId replaces an earlier one.
            if ("profileId".equals(name)) {
                ProfileId _obj = createSoapObject(ProfileId.class, (SoapObject) _value);
                _obj.loadFromSoapObject((SoapObject) _value);
                mProfileId = _obj;
            }
        }
    }
}
