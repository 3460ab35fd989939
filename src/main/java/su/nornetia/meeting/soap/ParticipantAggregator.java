/*
 * Merges participant data from several SOAP DTO shapes into one mutable, serializable record, so
 * screens can display and compare people the same way whatever the source. The shapes are
 * profiles, contacts, joined media participants, invited session participants and abstract
 * participant entries. Each aggregate overload copies the fields its DTO carries, some only when a
 * value is present and others unconditionally, so the order in which a caller applies several DTOs
 * decides which values survive. Privacy settings are folded into per-field scope levels, which the
 * scoped getters check before revealing email, phone or the extra contact. Instances sort by a
 * display string and are matched against other participants by id, profile id, email or phone.
 */
package su.nornetia.meeting.soap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import su.nornetia.meeting.soap.conference.dto.ConferencePermissionType;
import su.nornetia.meeting.soap.conference.dto.ConferenceRoleType;
import su.nornetia.meeting.soap.conference.dto.ContactId;
import su.nornetia.meeting.soap.conference.dto.InviteResponseType;
import su.nornetia.meeting.soap.conference.dto.MobileAbstractParticipantDTO;
import su.nornetia.meeting.soap.conference.dto.MobileParticipantsSettingsDTO;
import su.nornetia.meeting.soap.conference.dto.ProfileId;
import su.nornetia.meeting.soap.contact.dto.ContactType;
import su.nornetia.meeting.soap.contact.dto.MobileContactDTO;
import su.nornetia.meeting.soap.media.dto.AudioParticipantInfoDTO;
import su.nornetia.meeting.soap.media.dto.MediaState;
import su.nornetia.meeting.soap.media.dto.ParticipantDTO;
import su.nornetia.meeting.soap.media.dto.ResourceId;
import su.nornetia.meeting.soap.media.dto.WebParticipantInfoDTO;
import su.nornetia.meeting.soap.newMobileApp.dto.AbstractParticipantDTO;
import su.nornetia.meeting.soap.newMobileApp.dto.MobileInvitedConferenceSessionParticipantDTO;
import su.nornetia.meeting.soap.newMobileApp.dto.Status;
import su.nornetia.meeting.soap.user.dto.MobileProfileDTO;
import su.nornetia.meeting.soap.user.dto.Privacy;
import su.nornetia.meeting.ui.fragment.contacts.MobileContactDtoWrapper;
import su.nornetia.meeting.util.Strings;

/**
 * A class that can aggregate incoming SOAP response data, so that we could expect more or less
 * the same behavior when displaying users from different data sources.
 */
public class ParticipantAggregator implements Serializable, Comparable<ParticipantAggregator> {

    /**
     * Starts as an empty list so role checks work before any aggregation. The aggregate overloads
     * replace it with a fresh list only when their DTO carries roles, and setRoles stores whatever
     * list it is given.
     */
    private List<ConferenceRoleType> mRoles = new ArrayList<>();

    private ProfileId mProfileId;

    private ContactId mContactId;

    /**
     * Stays null until a profile or joined participant supplies it; isGuest reports null as false.
     */
    private Boolean mGuest;

    private String mName;
    private String mEmail;
    private String mPhone;

    private AudioParticipantInfoDTO mAudioInfo;
    private WebParticipantInfoDTO mWebInfo;
    private ResourceId mAvatarResource;
    private MediaState mMediaState;

    /**
     * Filled from joined or invited participant ids and set to an empty string for abstract
     * entries. isMatchesWith(ParticipantAggregator) ignores it whenever either side's id is null
     * or empty.
     */
    private String mId;

    /**
     * Set to true only by aggregate(ParticipantDTO); otherwise it changes only through the copy
     * constructor.
     */
    private boolean isJoined;

    private String mColor;

    /**
     * Both local-contact fields are set only through the MobileContactDtoWrapper overload;
     * isLocalContact reports null as false.
     */
    private Boolean mIsLocalContact;
    private String mLocalContactId;
    
    //-------------------- profile note
    private String mAbout;
    //-------------------- end note
    
    private String mNote;

    private String mCompany;

    /**
     * Built by passing the DTO's group names to Strings.join with ", " as the separator.
     */
    private String mDivision;
    
    /**
     * Taken from a contact DTO as the same list reference, so later changes to that list show
     * here; the copy constructor makes its own copy.
     */
    private List<String> mTags;

    /**
     * Scope levels get stricter as the number rises: 0 public, 1 contacts, 2 author. A scoped
     * getter reveals a field only when the caller's scope is at least the field's level.
     */
    public static final int SCOPE_PUBLIC = 0;
    public static final int SCOPE_CONTACT = SCOPE_PUBLIC + 1;
    public static final int SCOPE_AUTHOR = SCOPE_CONTACT + 1;
    /**
     * Each field scope starts public and can only be raised, never lowered, by aggregateScope.
     */
    private int mEmailScope = SCOPE_PUBLIC;
    private int mPhoneScope = SCOPE_PUBLIC;
    private int mExtraContactScope = SCOPE_PUBLIC;

    /**
     * The extra contact (like Skype or something else).
     */
    private String mExtraContact;

    /**
     * Defaults to FOREIGN and changes only when a contact DTO carries a type object.
     */
    private ContactType.Value mContactType = ContactType.Value.FOREIGN;

    /**
     * Invitation response type.
     */
    private InviteResponseType mInviteResponseType;

    /**
     * These Boolean wrappers stay null until a source supplies them. Their boolean getters report
     * null as false, so a missing value reads the same as an explicit false.
     */
    private Boolean mInviteBySms;
    private Boolean mDialAtStart;
    /**
     * Holds either a Hashtable built in this class or, after setParticipantSettings, the settings
     * DTO's own map.
     */
    private Map<ConferencePermissionType, Boolean> mCustomPermissions;

    private Boolean mConnectedToAudio;
    private Boolean mConnectedToWeb;
    private Boolean mOnlySessionModerator;

    private Boolean mDialing;

    private Boolean mWaitingForRedial;

    private Boolean mModeratorOfAllSessions;

    /**
     * Leaves every field at its default; callers fill the instance through the aggregate overloads
     * or the setters.
     */
    public ParticipantAggregator () {

    }

    /**
     * Copy constructor.
     *
     * @param participant The participant to clone
     */
    public ParticipantAggregator(ParticipantAggregator participant) {
        // Role and tag lists and the permission map go into new containers, so edits to the copy
        // do not reach the source. DTO objects such as ids, audio info, web info and media state
        // are shared by reference. When the source's role list is null, the copy keeps the empty
        // list from the field initializer.
        mId = participant.getId();

        mOnlySessionModerator = participant.mOnlySessionModerator;
        mModeratorOfAllSessions = participant.mModeratorOfAllSessions;
        
        mColor = participant.mColor;
        mContactId = participant.mContactId;
        if (participant.mCustomPermissions != null) {
            // Hashtable throws NullPointerException on a null key or value, so copying fails if
            // the source map holds a null permission value.
            mCustomPermissions = new Hashtable<>(participant.mCustomPermissions);
        }
        mEmail = participant.mEmail;
        mInviteResponseType = participant.mInviteResponseType;
        mName = participant.mName;
        mPhone = participant.mPhone;
        mProfileId = participant.mProfileId;
        if (participant.mRoles != null) {
            mRoles = new ArrayList<>(participant.mRoles);
        }
        mAudioInfo = participant.mAudioInfo;
        mWebInfo = participant.mWebInfo;
        mAvatarResource = participant.mAvatarResource;
        mMediaState = participant.mMediaState;
        mInviteBySms = participant.mInviteBySms;
        mDialAtStart = participant.mDialAtStart;
        mConnectedToAudio = participant.mConnectedToAudio;
        mConnectedToWeb = participant.mConnectedToWeb;
        mDialing = participant.mDialing;
        mWaitingForRedial = participant.mWaitingForRedial;
        isJoined = participant.isJoined;
        mExtraContact = participant.mExtraContact;
        mAbout = participant.mAbout;
        mNote = participant.mNote;
        mCompany = participant.mCompany;
        mDivision = participant.mDivision;
        if (participant.mTags != null) {
            mTags = new ArrayList<String>(participant.mTags);
        }
        mEmailScope = participant.mEmailScope;
        mPhoneScope = participant.mPhoneScope;
        mExtraContactScope = participant.mExtraContactScope;
        mContactType = participant.mContactType;
        mGuest = participant.mGuest;
        mIsLocalContact = participant.mIsLocalContact;
        mLocalContactId = participant.mLocalContactId;
    }

    /**
     * Aggregate abstract participant to basic fields.
     *
     * @param mobileAbstractParticipantDTO The DTO to aggregate data from
     */
    public void aggregate(MobileAbstractParticipantDTO mobileAbstractParticipantDTO) {
        // Each field passes the incoming value first and the current value second to
        // Strings.firstNotNull, so the DTO value is offered ahead of what is already stored.
        mName = Strings.firstNotNull(mobileAbstractParticipantDTO.mName, mName);
        mEmail = Strings.firstNotNull(mobileAbstractParticipantDTO.mEmail, mEmail);
        mPhone = Strings.firstNotNull(mobileAbstractParticipantDTO.mPhone, mPhone);
    }

    /**
     * Aggregate mobileProfileDTO to basic fields.
     *
     * @param mobileProfileDTO The DTO to aggregate data from
     */
    public void aggregate(MobileProfileDTO mobileProfileDTO) {
        // The profile id and avatar are replaced only when the DTO carries a non-empty id, and new
        // id objects are built rather than keeping the DTO's.
        if(mobileProfileDTO.mId != null && !Strings.isNullOrEmpty(mobileProfileDTO.mId.mId)) {
            mProfileId = new ProfileId();
            mProfileId.mId = mobileProfileDTO.mId.mId;
        }
        if(mobileProfileDTO.mAvatarResource != null && !Strings.isNullOrEmpty(mobileProfileDTO.mAvatarResource.mId)) {
            mAvatarResource = new ResourceId();
            mAvatarResource.mId = mobileProfileDTO.mAvatarResource.mId;
        }

        // The name is assigned directly, so a profile with a null name leaves mName null even if
        // an earlier source set it.
        mName = mobileProfileDTO.mName;

        if (mobileProfileDTO.mPrimaryEmail != null) {
            mEmail = Strings.firstNotNull(mobileProfileDTO.mPrimaryEmail.mContent, mEmail);
            // The new scope is combined with the current one by aggregateScope, which keeps the
            // stricter level. For example, a field at SCOPE_CONTACT with a NOBODY setting ends at
            // SCOPE_AUTHOR.
            mEmailScope = aggregateScope(mEmailScope, mobileProfileDTO.mPrimaryEmail.mPrivacySetting.mValue);
        }

        if (mobileProfileDTO.mPrimaryPhone != null) {
            mPhone = Strings.firstNotNull(mobileProfileDTO.mPrimaryPhone.mContent, mPhone);
            mPhoneScope = aggregateScope(mPhoneScope, mobileProfileDTO.mPrimaryPhone.mPrivacySetting.mValue);
        }

        if (mobileProfileDTO.mAdditionalContact != null) {
            mExtraContact = Strings.firstNotNull(mobileProfileDTO.mAdditionalContact.mContent, mExtraContact);
            mExtraContactScope = aggregateScope(mExtraContactScope, mobileProfileDTO.mAdditionalContact.mPrivacySetting.mValue);
        }
        
        mDivision = Strings.firstNotNull(Strings.join(", ", mobileProfileDTO.mGroupNames), mDivision);
        mCompany = Strings.firstNotNull(mobileProfileDTO.mCompanyName, mCompany);
        // The profile note fills mAbout, the same field a contact's profile note fills, while
        // mNote is reserved for the contact's own note.
        mAbout = Strings.firstNotNull(mobileProfileDTO.mNote, mAbout);

        // Assigned directly, so a profile without the flag resets mGuest to null.
        mGuest = mobileProfileDTO.mGuest;
    }

    /**
     * Aggregate mobileContactDTO to basic fields.
     *
     * @param mobileContactDTO The DTO to aggregate data from
     */
    public void aggregate(MobileContactDTO mobileContactDTO) {
        // Three ids are taken only when non-empty: the profile, the avatar and the contact's own
        // id. This overload is the only source of mContactId.
        if(mobileContactDTO.mProfileId != null && !Strings.isNullOrEmpty(mobileContactDTO.mProfileId.mId)) {
            mProfileId = new ProfileId();
            mProfileId.mId = mobileContactDTO.mProfileId.mId;
        }
        if(mobileContactDTO.mAvatarResource != null && !Strings.isNullOrEmpty(mobileContactDTO.mAvatarResource.mId)) {
            mAvatarResource = new ResourceId();
            mAvatarResource.mId = mobileContactDTO.mAvatarResource.mId;
        }

        if(mobileContactDTO.mId != null && !Strings.isNullOrEmpty(mobileContactDTO.mId.mId)) {
            mContactId = new ContactId();
            mContactId.mId = mobileContactDTO.mId.mId;
        }

        mName = Strings.firstNotNull(mobileContactDTO.mName, mName);
        mEmail = Strings.firstNotNull(mobileContactDTO.mEmail, mEmail);
        mPhone = Strings.firstNotNull(mobileContactDTO.mPhone, mPhone);

        mNote = Strings.firstNotNull(mobileContactDTO.mNote, mNote);
        // Tags are replaced outright, with null when the contact carries none.
        mTags = mobileContactDTO.mTags;
        mAbout = Strings.firstNotNull(mobileContactDTO.mProfileNote, mAbout);
        mCompany = Strings.firstNotNull(mobileContactDTO.mCompany, mCompany);
        mDivision = Strings.firstNotNull(Strings.join(", ", mobileContactDTO.mGroupNames), mDivision);
        // Keeps the previous type when the DTO has no type object.
        mContactType = mobileContactDTO.mType != null ? mobileContactDTO.mType.mValue : mContactType;
    }

    /**
     * Aggregate mobileContactDtoWrapper to basic fields.
     *
     * @param mobileContactDtoWrapper Wrapper to aggregate data from
     */
    public void aggregate(MobileContactDtoWrapper mobileContactDtoWrapper) {
        // Without the cast, overload resolution would pick this same method and recurse; the cast
        // selects the contact overload to fill the common fields before the local-contact details
        // are added.
        aggregate((MobileContactDTO)mobileContactDtoWrapper);
        mIsLocalContact = mobileContactDtoWrapper.isLocalContact;
        mLocalContactId = mobileContactDtoWrapper.localContactId;

    }

    /**
     * Aggregate participantDTO to basic fields.
     *
     * @param participantDTO The DTO to aggregate data from
     */
    public void aggregate(ParticipantDTO participantDTO) {
        // A participant reported by the media side counts as joined. Id, name, color, media info,
        // state and avatar are then taken as-is, replacing earlier values even with null, and mId
        // requires a non-null id object.
        isJoined = true;
        mId = participantDTO.mId.mId;
        mName = participantDTO.mName;
        mModeratorOfAllSessions = participantDTO.mModeratorOfAllSessions;
        mColor = participantDTO.mColor;
        mAudioInfo = participantDTO.mAudioInfo;
        mWebInfo = participantDTO.mWebInfo;
        mMediaState = participantDTO.mMediaState;
        mAvatarResource = participantDTO.mAvatarResource;
        if (participantDTO.mRoles != null) {
            mRoles = new ArrayList<>();
            for (su.nornetia.meeting.soap.media.dto.ConferenceRoleType role : participantDTO.mRoles) {
                // Roles are converted from the media enum to the conference enum by ordinal, which
                // assumes both enums declare their constants in the same order. An ordinal past
                // the end of the target enum throws ArrayIndexOutOfBoundsException.
                ConferenceRoleType conferenceRoleType = new ConferenceRoleType(ConferenceRoleType.Value.values()[role.mValue.ordinal()]);
                mRoles.add(conferenceRoleType);
            }
        }
        mGuest = participantDTO.mUserIsGuest;
    }

    /**
     * Aggregate abstractParticipantDTO to basic fields.
     *
     * @param abstractParticipantDTO The DTO to aggregate data from
     */
    public void aggregate(AbstractParticipantDTO abstractParticipantDTO) {
        // An empty, non-null id. isMatchesWith(ParticipantAggregator) skips empty ids, so two
        // participants built from this source are not matched by id.
        mId = "";
        // Name, color, phone, SMS flag, dial-at-start and email are copied directly, so null
        // values overwrite earlier ones.
        mName = abstractParticipantDTO.mName;
        mColor = abstractParticipantDTO.mColor;
        mPhone = abstractParticipantDTO.mPhone;
        mInviteBySms = abstractParticipantDTO.mNotifyBySms;
        mDialAtStart = abstractParticipantDTO.mDialAtStart;
        if (abstractParticipantDTO.mCustomPermissions != null) {
            mCustomPermissions = new Hashtable<>();
            for (Map.Entry<su.nornetia.meeting.soap.newMobileApp.dto.ConferencePermissionType, Boolean> entry : abstractParticipantDTO.mCustomPermissions.entrySet()) {
                // Permission keys are mapped by ordinal in the same way as roles. Hashtable throws
                // NullPointerException if any value in the source map is null.
                mCustomPermissions.put(new ConferencePermissionType(ConferencePermissionType.Value.values()[entry.getKey().mValue.ordinal()]), entry.getValue());
            }
        }
        // The profile id is copied whenever its object exists, even with a null or empty inner id.
        // That makes getProfileId non-null, so isMatchesWith then compares only profile ids.
        if (abstractParticipantDTO.mProfileId != null) {
            mProfileId = new ProfileId();
            mProfileId.mId = abstractParticipantDTO.mProfileId.mId;
        }
        mEmail = abstractParticipantDTO.mEmail;
        if (abstractParticipantDTO.mMediaState != null) {
            // The media state is mapped by ordinal from the new-mobile-app enum and is left
            // untouched when the DTO has none.
            mMediaState = new MediaState(MediaState.Value.values()[abstractParticipantDTO.mMediaState.mValue.ordinal()]);
        }
        if (abstractParticipantDTO.mRoles != null) {
            mRoles = new ArrayList<>();
            for (su.nornetia.meeting.soap.newMobileApp.dto.ConferenceRoleType role : abstractParticipantDTO.mRoles) {
                ConferenceRoleType conferenceRoleType = new ConferenceRoleType(ConferenceRoleType.Value.values()[role.mValue.ordinal()]);
                mRoles.add(conferenceRoleType);
            }
        }
    }

    /**
     * Aggregate mobileInvitedConferenceSessionParticipantDTO to basic fields.
     *
     * @param mobileInvitedConferenceSessionParticipantDTO The DTO to aggregate data from
     */
    public void aggregate(MobileInvitedConferenceSessionParticipantDTO mobileInvitedConferenceSessionParticipantDTO) {
        // Reads the id through the DTO's id object, which must be non-null here.
        mId = mobileInvitedConferenceSessionParticipantDTO.mId.mId;
        if (mobileInvitedConferenceSessionParticipantDTO.mProfileId != null) {
            mProfileId = new ProfileId();
            mProfileId.mId = mobileInvitedConferenceSessionParticipantDTO.mProfileId.mId;
        }
        mName = mobileInvitedConferenceSessionParticipantDTO.mName;
        mEmail = mobileInvitedConferenceSessionParticipantDTO.mEmail;
        mPhone = mobileInvitedConferenceSessionParticipantDTO.mPhone;
        if (mobileInvitedConferenceSessionParticipantDTO.mRoles != null) {
            mRoles = new ArrayList<>();
            for (su.nornetia.meeting.soap.newMobileApp.dto.ConferenceRoleType role : mobileInvitedConferenceSessionParticipantDTO.mRoles) {
                ConferenceRoleType conferenceRoleType = new ConferenceRoleType(ConferenceRoleType.Value.values()[role.mValue.ordinal()]);
                mRoles.add(conferenceRoleType);
            }
        }
        mModeratorOfAllSessions = mobileInvitedConferenceSessionParticipantDTO.mIsAllSessionsModerator;
        // Unlike the profile and contact overloads, the avatar id is copied even when it is null
        // or empty.
        if (mobileInvitedConferenceSessionParticipantDTO.mAvatarResource != null) {
            mAvatarResource = new ResourceId();
            mAvatarResource.mId = mobileInvitedConferenceSessionParticipantDTO.mAvatarResource.mId;
        }
        mConnectedToAudio = mobileInvitedConferenceSessionParticipantDTO.mConnectedToAudio;
        mConnectedToWeb = mobileInvitedConferenceSessionParticipantDTO.mConnectedToWeb;
        mDialing = mobileInvitedConferenceSessionParticipantDTO.mDialing;
        // Recomputed on every call: true only when call detail exists and its status is REDIAL,
        // otherwise false, which replaces anything set earlier through setWaitingForRedial.
        mWaitingForRedial = mobileInvitedConferenceSessionParticipantDTO.mCallDetail != null
                && mobileInvitedConferenceSessionParticipantDTO.mCallDetail.mStatus.mValue == Status.Value.REDIAL;
    }

    /**
     * Maps AUTHORIZED to SCOPE_CONTACT, NOBODY to SCOPE_AUTHOR and any other setting to
     * SCOPE_PUBLIC, then returns the larger of that and the current scope. With a current scope of
     * 1 and a public setting (0), the result stays 1.
     */
    private int aggregateScope(int currentScope, Privacy.Value privacySetting) {
        int newScope;
        switch (privacySetting) {
            case AUTHORIZED:
                newScope = SCOPE_CONTACT;
                break;
            case NOBODY:
                newScope = SCOPE_AUTHOR;
                break;
            default:
                newScope = SCOPE_PUBLIC;
                break;
        }

        return Math.max(newScope, currentScope);

    }

    public List<String> getTags() {
        return mTags;
    }

    public String getAbout() {
        return mAbout;
    }

    public String getNote() {
        return mNote;
    }
    
    public String getCompany() {
        return mCompany;
    }
    
    public String getDivision() {
        return mDivision;
    }

    public String getExtraContact() {
        return mExtraContact;
    }

    /**
     * Returns an empty string rather than null when access is refused. For example, a field at
     * SCOPE_CONTACT read with SCOPE_PUBLIC gives 0 >= 1, which is false, so the result is "".
     */
    public String getExtraContact(int scope) {
        if (isHasAccess(mExtraContactScope, scope)) {
            return getExtraContact();
        } else {
            return "";
        }
    }

    public String getId() {
        return mId;
    }

    public Boolean getOnlySessionModerator() {
        return mOnlySessionModerator;
    }

    public String getColor() {
        return mColor;
    }

    public ContactId getContactId() {
        return mContactId;
    }

    public Boolean isGuest() {
        return mGuest != null && mGuest;
    }

    public Map<ConferencePermissionType, Boolean> getCustomPermissions() {
        return mCustomPermissions;
    }

    /**
     * Creates the map lazily on first use. If the map came from setParticipantSettings, the put
     * goes into that same map object.
     */
    public void setCustomPermission(ConferencePermissionType.Value permissionType, boolean value) {
        if (mCustomPermissions == null) {
            mCustomPermissions = new Hashtable<>();
        }
        mCustomPermissions.put(new ConferencePermissionType(permissionType), value);
    }

    public String getEmail() {
        return mEmail;
    }
    /**
     * Same scope rule as getExtraContact(int), applied to mEmailScope.
     */
    public String getEmail(int scope) {
        if (isHasAccess(mEmailScope, scope)) {
            return getEmail();
        } else {
            return "";
        }
    }

    public InviteResponseType getInviteResponseType() {
        return mInviteResponseType;
    }

    public String getName() {
        return mName;
    }

    public String getPhone() {
        return mPhone;
    }

    /**
     * Same scope rule as getExtraContact(int), applied to mPhoneScope.
     */
    public String getPhone(int scope) {
        if (isHasAccess(mPhoneScope, scope)) {
            return getPhone();
        } else {
            return "";
        }
    }

    public ProfileId getProfileId() {
        return mProfileId;
    }

    public List<ConferenceRoleType> getRoles() {
        return mRoles;
    }

    public void setRoles(List<ConferenceRoleType> roles) {
        mRoles = roles;
    }

    /**
     * List.remove drops the first role equal to this one, and enabling then appends it at the end,
     * so enabling an existing role moves it rather than duplicating it. Nothing happens when
     * mRoles is null.
     */
    public void enableRole(ConferenceRoleType.Value roleType, boolean isEnable) {
        ConferenceRoleType role = new ConferenceRoleType(roleType);

        if (mRoles != null) {
            mRoles.remove(role);
            if (isEnable) {
                mRoles.add(role);
            }
        }
    }

    public AudioParticipantInfoDTO getAudioInfo() {
        return mAudioInfo;
    }

    public WebParticipantInfoDTO getWebInfo() {
        return mWebInfo;
    }

    public ResourceId getAvatarResource() {
        return mAvatarResource;
    }

    public boolean isInvitedBySms() {
        if (mInviteBySms != null) {
            return mInviteBySms;
        }
        return false;
    }

    public void setInvitedBySms(boolean isInvited) {
        mInviteBySms = isInvited;
    }

    /**
     * Returns the value just stored, which is always the argument.
     */
    public boolean setDialAtStart(boolean isDialAtStart) {
        mDialAtStart = isDialAtStart;
        return mDialAtStart;
    }

    public boolean isDialAtStart() {
        return mDialAtStart != null ? mDialAtStart : false;
    }

    public void setDialing(boolean isDialing) {
        mDialing = isDialing;
    }

    public boolean isDialing() {
        return mDialing != null ? mDialing : false;
    }

    public void setWaitingForRedial(boolean isWaitingForRedial) {
        mWaitingForRedial = isWaitingForRedial;
    }

    public boolean isWaitingForRedial() {
        return mWaitingForRedial != null && mWaitingForRedial;
    }

    public boolean isConnectedToAudio() {
        return mConnectedToAudio != null ? mConnectedToAudio : false;
    }

    public boolean isConnectedToWeb() {
        return mConnectedToWeb != null ? mConnectedToWeb : false;
    }

    public boolean isEventCreator() {
        return mModeratorOfAllSessions != null ? mModeratorOfAllSessions : false;
    }

    /**
     * Replaces the avatar with a new ResourceId holding the given id, whatever its value.
     */
    public void setAvatarResource(String resourceId) {
        mAvatarResource = new ResourceId();
        mAvatarResource.mId = resourceId;
    }

    public MediaState getMediaState() {
        return mMediaState;
    }

    public boolean isJoined() {
        return isJoined;
    }

    /**
     * Linear scan over the current roles that returns true at the first role whose enum value is
     * the one asked for.
     */
    public boolean hasRole(ConferenceRoleType.Value roleType) {
        for (ConferenceRoleType t : getRoles()) {
            if (t.mValue == roleType) {
                return true;
            }
        }
        return false;
    }

    public void setMediaState(MediaState.Value value) {
        mMediaState = new MediaState(value);
    }

    /**
     * Picks the first non-empty value among name, email and phone, falling back to an empty
     * string. A participant with none of them sorts before every other one, since "" compares
     * lower than any non-empty string.
     */
    private String getStringForComparison() {
        if (Strings.isNotNullOrEmpty(getName()))
            return getName();
        if (Strings.isNotNullOrEmpty(getEmail()))
            return getEmail();
        if (Strings.isNotNullOrEmpty(getPhone()))
            return getPhone();

        return "";
    }

    @Override
    public int compareTo(ParticipantAggregator compared) {
        // String.compareTo is case-sensitive, so "Bob" sorts before "alice" because 'B' (66) is
        // below 'a' (97). Two participants with the same display string compare as equal even if
        // every other field differs.
        return getStringForComparison().compareTo(compared.getStringForComparison());
    }

    /**
     * Only one key is tried: the profile id if this participant has one, else the email if
     * non-empty, else the phone if non-empty. So a differing profile id returns false even when
     * the emails match. All comparisons are exact and case-sensitive.
     */
    public boolean isMatchesWith(AbstractParticipantDTO participant) {
        if (getProfileId() != null) {
            if (participant.mProfileId != null && participant.mProfileId.mId != null && participant.mProfileId.mId.equals(getProfileId().mId)) {
                return true;
            }
        } else if (!Strings.isNullOrEmpty(getEmail())) {
            if (getEmail().equals(participant.mEmail)) {
                return true;
            }
        } else if (!Strings.isNullOrEmpty(getPhone())) {
            if (getPhone().equals(participant.mPhone)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Ids are checked first when both are non-empty. After that, the same single-key check by
     * profile id, email or phone applies.
     */
    public boolean isMatchesWith(ParticipantAggregator participant) {
        if (!Strings.isNullOrEmpty(getId()) && !Strings.isNullOrEmpty(participant.getId())) {
            if (getId().equals(participant.getId())) {
                return true;
            }
        }

        // From here the logic is the same as isMatchesWith(AbstractParticipantDTO), reading the
        // other aggregator's fields directly.
        if (getProfileId() != null) {
            if (participant.mProfileId != null && participant.mProfileId.mId != null && participant.mProfileId.mId.equals(getProfileId().mId)) {
                return true;
            }
        } else if (!Strings.isNullOrEmpty(getEmail())) {
            if (getEmail().equals(participant.mEmail)) {
                return true;
            }
        } else if (!Strings.isNullOrEmpty(getPhone())) {
            if (getPhone().equals(participant.mPhone)) {
                return true;
            }
        }

        return false;
    }

    public boolean isModerator() {
        return hasRole(ConferenceRoleType.Value.MODERATOR);
    }

    public boolean isSpeaker() {
        return hasRole(ConferenceRoleType.Value.SPEAKER);
    }

    public void setConnectedToAudio(boolean connectedToAudio) {
        mConnectedToAudio = connectedToAudio;
    }

    /**
     * Counts as audio-only when there is audio info but no web info. Both values are set only by
     * aggregate(ParticipantDTO) or the copy constructor.
     */
    public boolean isAudioParticipant() {
        return mWebInfo == null && mAudioInfo != null;
    }

    /**
     * Fills participant with participant settings data.
     * Custom permissions and "Notify by SMS".
     *
     * @param mobileParticipantsSettingsDTO DTO to take data from
     */
    public void setParticipantSettings(MobileParticipantsSettingsDTO mobileParticipantsSettingsDTO) {
        // Stores the settings' permission map itself rather than a copy, and replaces the SMS flag
        // even with null.
        mCustomPermissions = mobileParticipantsSettingsDTO.mCustomParticipantPermissions.mCustomPermissions;
        mInviteBySms = mobileParticipantsSettingsDTO.mNotifyBySms;
    }

    /**
     * Allowed for AUDIO or AUDIO_VIDEO; a null media state allows neither the mic nor, in
     * isCamAllowed, the camera.
     */
    public boolean isMicAllowed() {
        return getMediaState() != null
                && (getMediaState().mValue == MediaState.Value.AUDIO
                    || getMediaState().mValue == MediaState.Value.AUDIO_VIDEO);
    }

    public boolean isCamAllowed() {
        return getMediaState() != null
                && (getMediaState().mValue == MediaState.Value.VIDEO
                    || getMediaState().mValue == MediaState.Value.AUDIO_VIDEO);
    }

    /**
     * Retrieve the most descriptive name this contact has. If name is not available, then
     * it retrieves email and phone.
     *
     * @return best name
     */
    public String getBestName() {
        // Unlike getStringForComparison, this leaves the choice to Strings.firstNotNull and adds
        // no empty-string fallback of its own.
        return Strings.firstNotNull(getName(), getEmail(), getPhone());
    }

    public ContactType.Value getContactType() {
        return mContactType;
    }

    public boolean isLocalContact() {
        return mIsLocalContact != null && mIsLocalContact;
    }

    public String getLocalContactId() {
        return mLocalContactId;
    }

    public void setName(String name) {
        mName = name;
    }

    /**
     * True when the requested scope is at least the field's scope. For example, SCOPE_AUTHOR (2)
     * reads every field, while SCOPE_PUBLIC (0) reads only public ones.
     */
    private boolean isHasAccess(int contactScope, int scope) {
        return scope >= contactScope;
    }
}
