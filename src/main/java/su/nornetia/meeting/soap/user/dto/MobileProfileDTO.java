/*
 * Maps a user profile to and from one SOAP element: an id, texts, a guest flag, nested contact and
 * resource elements and a repeated list of group names. Saving writes each non-null field in a
 * fixed order. The id, avatar and contact entries are nested as their own elements and filled by
 * their own types, and each group name is added as one "groupNames" child. Loading walks the
 * children once, builds nested values through createSoapObject and overwrites each single field on
 * a match.
 */
package su.nornetia.meeting.soap.user.dto;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * Profile of a user. Every field is optional: a null field is left out on save. The element names
 * are those of the login service ProfileDTO, as profiles are copied between them with SoapMapper.
 */
public class MobileProfileDTO extends IvcsDTO {
	public ProfileId mId;
	public String mName;
	public String mNote;
	public ResourceId mAvatarResource;
	/**
	 * A loaded flag is true or false only when a guest child was present; otherwise it keeps its
	 * earlier value, which is null for a new object.
	 */
	public Boolean mGuest;
	public ContactInfoDTO mPrimaryEmail;
	public ContactInfoDTO mPrimaryPhone;
	public ContactInfoDTO mAdditionalContact;
	public String mCompanyName;
	/**
	 * Starts empty and is only appended to on load, so a second load adds the names again.
	 */
	public List<String> mGroupNames = new ArrayList<String>();

	public MobileProfileDTO() {
	}

	@Override
	public void saveToSoapObject(SoapObject soapObject) {
		super.saveToSoapObject(soapObject);
		if (mId != null) {
			SoapObject id = new SoapObject("", "id");
			mId.saveToSoapObject(id);
			soapObject.addSoapObject(id);
		}
		if (mName != null) {
			soapObject.addProperty("name", mName);
		}
		if (mNote != null) {
			soapObject.addProperty("note", mNote);
		}
		if (mAvatarResource != null) {
			SoapObject avatarResource = new SoapObject("", "avatarResource");
			mAvatarResource.saveToSoapObject(avatarResource);
			soapObject.addSoapObject(avatarResource);
		}
		if (mGuest != null) {
			soapObject.addProperty("guest", mGuest);
		}
		// The three contact entries share the ContactInfoDTO type and differ only by element name,
		// which is how loading tells them apart.
		if (mPrimaryEmail != null) {
			SoapObject primaryEmail = new SoapObject("", "primaryEmail");
			mPrimaryEmail.saveToSoapObject(primaryEmail);
			soapObject.addSoapObject(primaryEmail);
		}
		if (mPrimaryPhone != null) {
			SoapObject primaryPhone = new SoapObject("", "primaryPhone");
			mPrimaryPhone.saveToSoapObject(primaryPhone);
			soapObject.addSoapObject(primaryPhone);
		}
		if (mAdditionalContact != null) {
			SoapObject additionalContact = new SoapObject("", "additionalContact");
			mAdditionalContact.saveToSoapObject(additionalContact);
			soapObject.addSoapObject(additionalContact);
		}
		if (mCompanyName != null) {
			soapObject.addProperty("companyName", mCompanyName);
		}
		for (String item : mGroupNames) {
			if (item != null) {
				soapObject.addProperty("groupNames", item);
			}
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
			if (name == null && obj instanceof SoapObject) {
				name = ((SoapObject) obj).getName();
			}
			// Nested values such as the id, avatar and contacts must arrive as elements, since
			// each is cast to SoapObject before its own type reads it.
			if ("id".equals(name)) {
				ProfileId id = createSoapObject(ProfileId.class, (SoapObject) obj);
				id.loadFromSoapObject((SoapObject) obj);
				mId = id;
			}
			if ("name".equals(name)) {
				if (!(obj instanceof SoapObject)) {
					mName = String.valueOf(obj.toString());
				} else {
					mName = "";
				}
			}
			if ("note".equals(name)) {
				if (!(obj instanceof SoapObject)) {
					mNote = String.valueOf(obj.toString());
				} else {
					mNote = "";
				}
			}
			if ("avatarResource".equals(name)) {
				ResourceId avatarResource = createSoapObject(ResourceId.class, (SoapObject) obj);
				avatarResource.loadFromSoapObject((SoapObject) obj);
				mAvatarResource = avatarResource;
			}
			if ("guest".equals(name)) {
				try {
					// Only the text "true", in any case, gives true; anything else, such as "1",
					// gives false.
					mGuest = Boolean.parseBoolean(obj.toString());
				} catch (NumberFormatException e) {
					mGuest = false;
				}
			}
			if ("primaryEmail".equals(name)) {
				ContactInfoDTO primaryEmail = createSoapObject(ContactInfoDTO.class, (SoapObject) obj);
				primaryEmail.loadFromSoapObject((SoapObject) obj);
				mPrimaryEmail = primaryEmail;
			}
			if ("primaryPhone".equals(name)) {
				ContactInfoDTO primaryPhone = createSoapObject(ContactInfoDTO.class, (SoapObject) obj);
				primaryPhone.loadFromSoapObject((SoapObject) obj);
				mPrimaryPhone = primaryPhone;
			}
			if ("additionalContact".equals(name)) {
				ContactInfoDTO additionalContact = createSoapObject(ContactInfoDTO.class, (SoapObject) obj);
				additionalContact.loadFromSoapObject((SoapObject) obj);
				mAdditionalContact = additionalContact;
			}
			if ("companyName".equals(name)) {
				if (!(obj instanceof SoapObject)) {
					mCompanyName = String.valueOf(obj.toString());
				} else {
					mCompanyName = "";
				}
			}
			if ("groupNames".equals(name)) {
				// A nested element under groupNames is skipped, so the list holds only text
				// entries, duplicates included.
				if (!(obj instanceof SoapObject)) {
					mGroupNames.add(String.valueOf(obj.toString()));
				}
			}
		}
	}
}
