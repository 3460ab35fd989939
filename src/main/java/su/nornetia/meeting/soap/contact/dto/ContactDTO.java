/*
 * Writes a contact's profile id, name, email, phone and avatar reference into a SOAP element and
 * reads them back. Ids go out as nested elements and text fields as plain properties, each only
 * when non-null and after the base class's own properties. Loading matches properties by name, so
 * their order does not matter, missing fields keep their values and a repeated name keeps the last
 * value.
 */
package su.nornetia.meeting.soap.contact.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * Contact found with a note: name, contacts, profile and avatar.
 */
public class ContactDTO extends IvcsDTO {
    public ProfileId mProfileId;
    public String mName;
    public String mEmail;
    public String mPhone;
    public ResourceId mAvatarResource;

    public ContactDTO() {
    }

    @Override
    public void saveToSoapObject(SoapObject soapObject) {
        super.saveToSoapObject(soapObject);
        if (mProfileId != null) {
            // Both nested ids use an empty namespace and the field's name as the element name,
            // which is the name loading matches on.
            SoapObject profileId = new SoapObject("", "profileId");
            mProfileId.saveToSoapObject(profileId);
            soapObject.addSoapObject(profileId);
        }
        if (mName != null) {
            soapObject.addProperty("name", mName);
        }
        if (mEmail != null) {
            soapObject.addProperty("email", mEmail);
        }
        if (mPhone != null) {
            soapObject.addProperty("phone", mPhone);
        }
        if (mAvatarResource != null) {
            SoapObject avatarResource = new SoapObject("", "avatarResource");
            mAvatarResource.saveToSoapObject(avatarResource);
            soapObject.addSoapObject(avatarResource);
        }
    }

    @Override
    public void loadFromSoapObject(SoapObject soapObject) {
        super.loadFromSoapObject(soapObject);
        PropertyInfo pi = new PropertyInfo();
        for (int i = 0; i < soapObject.getPropertyCount(); i++) {
            soapObject.getPropertyInfo(i, pi);
            Object obj = pi.getValue();
            String name = pi.name;
            // An unnamed nested element is matched by its own name. An unnamed plain value stays
            // unmatched and is skipped.
            if (name == null && obj instanceof SoapObject) {
                name = ((SoapObject) obj).getName();
            }
            if ("profileId".equals(name)) {
                // The value must be a nested element here, since it is cast to SoapObject.
                ProfileId profileId = createSoapObject(ProfileId.class, (SoapObject) obj);
                profileId.loadFromSoapObject((SoapObject) obj);
                mProfileId = profileId;
            }
            if ("name".equals(name)) {
                // A nested element where text is expected sets the field to an empty string, not
                // to the element's contents.
                if (!(obj instanceof SoapObject)) {
                    mName = String.valueOf(obj.toString());
                } else {
                    mName = "";
                }
            }
            if ("email".equals(name)) {
                if (!(obj instanceof SoapObject)) {
                    mEmail = String.valueOf(obj.toString());
                } else {
                    mEmail = "";
                }
            }
            if ("phone".equals(name)) {
                if (!(obj instanceof SoapObject)) {
                    mPhone = String.valueOf(obj.toString());
                } else {
                    mPhone = "";
                }
            }
            if ("avatarResource".equals(name)) {
                ResourceId avatarResource = createSoapObject(ResourceId.class, (SoapObject) obj);
                avatarResource.loadFromSoapObject((SoapObject) obj);
                mAvatarResource = avatarResource;
            }
        }
    }
}
