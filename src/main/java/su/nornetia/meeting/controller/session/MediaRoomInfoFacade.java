/*
 * Adapts a MobileMediaRoomInfoDTO to ConferenceInfoEditable by copying its current-session fields
 * into plain values once, at construction, with defaults for absent ones. The SIP address comes
 * from the logged-in user's client settings. Afterwards only the actual start date and the state
 * can change, through the setters the joining task uses. The user's roles are read from the kept
 * DTO on each call.
 */
package su.nornetia.meeting.controller.session;

import java.util.ArrayList;
import java.util.List;

import su.nornetia.meeting.api.Api;
import su.nornetia.meeting.soap.login.dto.SystemSettingsConstants;
import su.nornetia.meeting.soap.login.dto.UserSessionInfoDTO;
import su.nornetia.meeting.soap.media.dto.ConferenceFeatureType;
import su.nornetia.meeting.soap.media.dto.ConferenceRoleType;
import su.nornetia.meeting.soap.media.dto.ConferenceSessionState;
import su.nornetia.meeting.soap.media.dto.ConferenceTemplateAudioTranslationType;
import su.nornetia.meeting.soap.media.dto.ConferenceType;
import su.nornetia.meeting.soap.media.dto.MobileMediaRoomInfoDTO;
import su.nornetia.meeting.soap.media.dto.ParticipantDTO;
import su.nornetia.meeting.soap.media.dto.SharingLevel;
import su.nornetia.meeting.util.IVCSCalendar;
import su.nornetia.meeting.util.Locator;
import su.nornetia.meeting.util.Strings;

class MediaRoomInfoFacade implements ConferenceInfoEditable {
    /**
     * Kept for getCurrentUserRoles, which scans its participant list on each call.
     */
    private final MobileMediaRoomInfoDTO dto;
    private final String id;
    private final String name;
    private final String description;
    private final boolean isRoom;
    private final boolean isAudioConference;
    private final ConferenceType.Value type;
    private final String rootFolderId;
    private IVCSCalendar actualStartDate;
    private final IVCSCalendar startDate;
    private final long duration;
    private ConferenceSessionState.Value state;
    private final String audioRoomPhone;
    private String sipAddress;
    private final long conferenceNumber;
    private final String conferenceSessionGuestUrl;
    private final String guestUrl;
    private String speakerLink;
    private final SharingLevel.Value sharingLevel;
    private final List<ConferenceFeatureType> features;

    /**
     * Requires mCurrentSession with non-null state, id and conference type, since these are
     * dereferenced without checks. Optional fields fall back to null, false, 0 or a default.
     */
    public MediaRoomInfoFacade(MobileMediaRoomInfoDTO dto) {
        this.dto = dto;
        state = dto.mCurrentSession.mState.mValue;
        id = dto.mCurrentSession.mId.mId;
        name = dto.mCurrentSession.mName;
        description = dto.mCurrentSession.mDescription;
        rootFolderId = dto.mCurrentSession.mRootFolderId != null ? dto.mCurrentSession.mRootFolderId.mId : null;
        isRoom = dto.mCurrentSession.mRoom == Boolean.TRUE;
        // Only PHONE_ONLY audio translation marks an audio conference; a missing type counts as
        // false.
        isAudioConference = dto.mCurrentSession.mAudioTranslationType != null &&
                dto.mCurrentSession.mAudioTranslationType.mValue == ConferenceTemplateAudioTranslationType.Value.PHONE_ONLY;
        type = dto.mCurrentSession.mConferenceType.mValue;
        // Both dates come from Strings.firstNotNull of the actual and the scheduled start. The
        // same value serves as both until setActualStartDate changes the actual one.
        startDate = actualStartDate = IVCSCalendar.fromSoapTime(Strings.firstNotNull(dto.mCurrentSession.mActualStartDate, dto.mCurrentSession.mStartDate));
        // A missing duration or conference number becomes 0.
        duration = dto.mCurrentSession.mDuration != null ? dto.mCurrentSession.mDuration : 0;
        audioRoomPhone = dto.mAudioRoomPhone;
        conferenceNumber = dto.mCurrentSession.mConferenceNumber != null ? dto.mCurrentSession.mConferenceNumber : 0;
        conferenceSessionGuestUrl = dto.mCurrentSession.mConferenceSystemTicketLink;
        guestUrl = dto.mCurrentSession.mGuestLink;
        // Without a sharing level from the server, sharing falls back to ONLY_MODERATORS.
        sharingLevel = dto.mCurrentSession.mSharingLevel != null ? dto.mCurrentSession.mSharingLevel.mValue : SharingLevel.Value.ONLY_MODERATORS;
        // An absent feature list becomes empty, so hasFeature never sees null.
        features = dto.mCurrentSession.mFeatures != null ? dto.mCurrentSession.mFeatures : new ArrayList<ConferenceFeatureType>();
        UserSessionInfoDTO sessionInfo = Locator.locate(Api.class).getUserSessionInfo();
        if (sessionInfo != null) {
            // The SIP_PHONE setting is a template in which every <GID>, in any letter case, is
            // replaced by the conference number. With number 4321, "x<gid>y" becomes "x4321y", and
            // with no number it becomes "x0y". Without session info or the setting, the address
            // stays null.
            sipAddress = sessionInfo.mClientSettings.mSettings.get(new SystemSettingsConstants(SystemSettingsConstants.Value.SIP_PHONE));
            if (sipAddress != null) {
                sipAddress = sipAddress.replaceAll("(?i)<GID>", String.valueOf(conferenceNumber));
            }
        }
        speakerLink = dto.mPrivateRoomInfo != null ? dto.mPrivateRoomInfo.mSpeakerLink : null;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getRootFolderId() {
        return rootFolderId;
    }

    @Override
    public boolean isRoom() {
        return isRoom;
    }

    @Override
    public boolean isAudioConference() {
        return isAudioConference;
    }

    @Override
    public ConferenceType.Value getType() {
        return type;
    }

    @Override
    public IVCSCalendar getActualStartDate() {
        return actualStartDate;
    }

    @Override
    public void setActualStartDate(IVCSCalendar actualStartDate) {
        this.actualStartDate = actualStartDate;
    }

    @Override
    public void setState(ConferenceSessionState.Value state) {
        this.state = state;
    }

    @Override
    public IVCSCalendar getStartDate() {
        return startDate;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public boolean isValid() {
        // Only ACTIVE counts as valid, so the setState(ACTIVE) in JoiningState is what lets a
        // just-started session pass this check.
        return state == ConferenceSessionState.Value.ACTIVE;
    }

    @Override
    public ConferenceSessionState.Value getState() {
        return state;
    }

    @Override
    public String getAudioRoomPhone() {
        return audioRoomPhone;
    }

    @Override
    public String getSipAddress() {
        return sipAddress;
    }

    @Override
    public long getConferenceNumber() {
        return conferenceNumber;
    }

    @Override
    @Deprecated
    public String getConferenceSessionGuestUrl() {
        return conferenceSessionGuestUrl;
    }

    @Override
    public String getGuestLink() {
        return guestUrl;
    }

    @Override
    public String getSpeakerLink() {
        return speakerLink;
    }

    @Override
    public SharingLevel.Value getSharingLevel() {
        return sharingLevel;
    }

    @Override
    public List<ConferenceRoleType.Value> getCurrentUserRoles() {
        // Returns the roles of the first participant whose id equals the current participant id,
        // or an empty list when none matches. A new list is built on every call.
        List<ConferenceRoleType.Value> result = new ArrayList<>();
        for (ParticipantDTO participant : dto.mParticipants) {
            if (!dto.mCurrentConferenceSessionParticipantId.mId.equals(participant.mId.mId)) {
                continue;
            }
            for (ConferenceRoleType role : participant.mRoles) {
                result.add(role.mValue);
            }
            break;
        }
        return result;
    }

    @Override
    public boolean hasFeature(ConferenceFeatureType.Value value) {
        // Wraps the value in a ConferenceFeatureType so contains() compares it with the stored
        // DTOs through their equals.
        return features.contains(new ConferenceFeatureType(value));
    }
}
