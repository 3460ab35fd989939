/*
 * Converts a contact of the current user to and from a SOAP element. Saving writes the base
 * class's properties first, then each non-null field in a fixed order. Ids and the avatar
 * reference go out as nested elements, enum-like fields in string form and text as plain
 * properties, and the two lists are spread into repeated elements. Loading walks every property,
 * works out its name and fills the matching field. Absent elements leave fields unchanged, a
 * repeated single field keeps its last value and list elements are appended.
 */
package su.nornetia.meeting.soap.contact.dto;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * Contact of the current user. Every field is optional: a null field is left out on save. Tags and
 * group names are written as repeated elements.
 */
public class MobileContactDTO extends IvcsDTO {
    public ContactId mId;
    public ProfileId mProfileId;
    public ContactType mType;
    public String mName;
    public String mEmail;
    public String mPhone;
    public String mCompany;
    public String mNote;
    public String mProfileNote;
    /**
     * Both lists start empty, not null, so saving can iterate them directly and loading can append
     * to them.
     */
    public List<String> mTags = new ArrayList<String>();
    public List<String> mGroupNames = new ArrayList<String>();
    public ResourceId mAvatarResource;
    public PresentStatus mPresentStatus;
    public String mPresenceStatus;

    public MobileContactDTO() {
    }

    @Override
    public void saveToSoapObject(SoapObject soapObject) {
        super.saveToSoapObject(soapObject);
        if (mId != null) {
            // Nested ids and the avatar use an empty namespace and the field's name as the element
            // name, the same names loading matches on.
            SoapObject id = new SoapObject("", "id");
            mId.saveToSoapObject(id);
            soapObject.addSoapObject(id);
        }
        if (mProfileId != null) {
            SoapObject profileId = new SoapObject("", "profileId");
            mProfileId.saveToSoapObject(profileId);
            soapObject.addSoapObject(profileId);
        }
        if (mType != null) {
            soapObject.addProperty("type", mType.saveToString());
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
        if (mCompany != null) {
            soapObject.addProperty("company", mCompany);
        }
        if (mNote != null) {
            soapObject.addProperty("note", mNote);
        }
        if (mProfileNote != null) {
            soapObject.addProperty("profileNote", mProfileNote);
        }
        // Each non-null tag becomes a separate "tags" element. For tags ["a", null, "b"], two
        // elements are written, "a" then "b", and a fresh object loads them back as ["a", "b"].
        for (String item : mTags) {
            if (item != null) {
                soapObject.addProperty("tags", item);
            }
        }
        for (String item : mGroupNames) {
            if (item != null) {
                soapObject.addProperty("groupNames", item);
            }
        }
        if (mAvatarResource != null) {
            SoapObject avatarResource = new SoapObject("", "avatarResource");
            mAvatarResource.saveToSoapObject(avatarResource);
            soapObject.addSoapObject(avatarResource);
        }
        if (mPresentStatus != null) {
            soapObject.addProperty("presentStatus", mPresentStatus.saveToString());
        }
        if (mPresenceStatus != null) {
            soapObject.addProperty("presenceStatus", mPresenceStatus);
        }
    }

    @Override
    public void loadFromSoapObject(SoapObject soapObject) {
        super.loadFromSoapObject(soapObject);
        PropertyInfo pi = new PropertyInfo();
        // Properties are visited in index order, which is why repeated list elements are appended
        // in the order they arrive.
        for (int i = 0; i < soapObject.getPropertyCount(); i++) {
            soapObject.getPropertyInfo(i, pi);
            Object obj = pi.getValue();
            String name = pi.name;
            // A property with no name takes the name of its nested element. A nameless plain value
            // stays null and matches no branch below.
            if (name == null && obj instanceof SoapObject) {
                name = ((SoapObject) obj).getName();
            }
            if ("id".equals(name)) {
                // The "id", "profileId" and "avatarResource" values must be nested elements, since
                // each is cast to SoapObject before the object is built and filled from it.
                ContactId id = createSoapObject(ContactId.class, (SoapObject) obj);
                id.loadFromSoapObject((SoapObject) obj);
                mId = id;
            }
            if ("profileId".equals(name)) {
                ProfileId profileId = createSoapObject(ProfileId.class, (SoapObject) obj);
                profileId.loadFromSoapObject((SoapObject) obj);
                mProfileId = profileId;
            }
            if ("type".equals(name)) {
                ContactType type = new ContactType();
                type.loadFromString(obj.toString());
                mType = type;
            }
            if ("name".equals(name)) {
                // A nested element where text is expected gives an empty string, not the element's
                // contents.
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
            if ("company".equals(name)) {
                if (!(obj instanceof SoapObject)) {
                    mCompany = String.valueOf(obj.toString());
                } else {
                    mCompany = "";
                }
            }
            if ("note".equals(name)) {
                if (!(obj instanceof SoapObject)) {
                    mNote = String.valueOf(obj.toString());
                } else {
                    mNote = "";
                }
            }
            if ("profileNote".equals(name)) {
                if (!(obj instanceof SoapObject)) {
                    mProfileNote = String.valueOf(obj.toString());
                } else {
                    mProfileNote = "";
                }
            }
            if ("tags".equals(name)) {
                // A nested element under "tags" is dropped rather than stored as an empty string,
                // which differs from the single text fields.
                if (!(obj instanceof SoapObject)) {
                    // The list is not cleared before loading, so loading the same message twice
                    // into one object repeats every tag.
                    mTags.add(String.valueOf(obj.toString()));
                }
            }
            if ("groupNames".equals(name)) {
                if (!(obj instanceof SoapObject)) {
                    mGroupNames.add(String.valueOf(obj.toString()));
                }
            }
            if ("avatarResource".equals(name)) {
                ResourceId avatarResource = createSoapObject(ResourceId.class, (SoapObject) obj);
                avatarResource.loadFromSoapObject((SoapObject) obj);
                mAvatarResource = avatarResource;
            }
            // The enum-like status is rebuilt from text by loadFromString, while presenceStatus
            // below is kept as the received text.
            if ("presentStatus".equals(name)) {
                PresentStatus presentStatus = new PresentStatus();
                presentStatus.loadFromString(obj.toString());
                mPresentStatus = presentStatus;
            }
            if ("presenceStatus".equals(name)) {
                if (!(obj instanceof SoapObject)) {
                    mPresenceStatus = String.valueOf(obj.toString());
                } else {
                    mPresenceStatus = "";
                }
            }
        }
    }
}
