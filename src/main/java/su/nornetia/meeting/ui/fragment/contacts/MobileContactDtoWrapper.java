/*
 * Extends the contact DTO with three final fields: a local-contact flag, a "degenerative" flag for
 * contacts known only by email and phone, and a local contact id. One constructor sets only those
 * fields, one builds a contact from an email and phone, and one copies the fields of another DTO.
 * Equality compares the values returned by getIdentifier.
 */
package su.nornetia.meeting.ui.fragment.contacts;

import su.nornetia.meeting.soap.contact.dto.MobileContactDTO;
import su.nornetia.meeting.util.Strings;

public class MobileContactDtoWrapper extends MobileContactDTO {

    public final boolean isDegenerative;
    public final boolean isLocalContact;
    public final String localContactId;

    public MobileContactDtoWrapper(boolean isLocalContact, String localContactId) {
        this.isLocalContact = isLocalContact;
        this.isDegenerative = false;
        this.localContactId = localContactId;
    }

    /**
     * Wrap degenerative mobile contact, known only by its email and phone.
     */
    public MobileContactDtoWrapper(String email, String phone, boolean isLocalContact, String localContactId) {
        mPhone = phone;
        mEmail = email;
        // The display name uses the phone first and the email second, the reverse of the copying
        // constructor's fallback.
        mName = Strings.firstNotNull(phone, email);
        this.isDegenerative = true;
        this.isLocalContact = isLocalContact;
        this.localContactId = localContactId;
    }

    /** Wrap complex mobile contact, copying the fields of the given one.
     */
    public MobileContactDtoWrapper(MobileContactDTO mobileContactDTO, boolean isLocalContact,
                                   String localContactId) {
        mId = mobileContactDTO.mId;
        mEmail = mobileContactDTO.mEmail;
        mPhone = mobileContactDTO.mPhone;
        // When the source has no name, the email is used, then the phone. For example, a null name
        // with email "a@b" gives the name "a@b".
        mName = Strings.firstNotNull(mobileContactDTO.mName, mEmail, mPhone);
        mNote = mobileContactDTO.mNote;
        mAvatarResource = mobileContactDTO.mAvatarResource;
        mTags = mobileContactDTO.mTags;
        mProfileNote = mobileContactDTO.mProfileNote;
        mType = mobileContactDTO.mType;
        mProfileId = mobileContactDTO.mProfileId;
        mPresentStatus =  mobileContactDTO.mPresentStatus;
        mGroupNames = mobileContactDTO.mGroupNames;
        mCompany = mobileContactDTO.mCompany;
        this.isDegenerative = false;
        this.isLocalContact = isLocalContact;
        this.localContactId = localContactId;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MobileContactDtoWrapper)) return false;
        MobileContactDtoWrapper anotherContact = (MobileContactDtoWrapper) o;
        // getIdentifier throws NullPointerException when either side has no identifier, so equals
        // can throw rather than return false.
        if (getIdentifier().equals(anotherContact.getIdentifier())) {
            return true;
        }
        return false;
    }

    public String getIdentifier() {
        // The identifier is the first non-null of: server id, profile id, email, phone, local id.
        // For example, a contact with no mId, a profile id "p1" and an email resolves to "p1".
        if (mId != null) return mId.mId;
        else if (mProfileId != null) return mProfileId.mId;
        else if (mEmail != null) return mEmail;
        else if (mPhone != null) return mPhone;
        else if (localContactId != null) return localContactId;
        else throw new NullPointerException("No id");
    }
}
