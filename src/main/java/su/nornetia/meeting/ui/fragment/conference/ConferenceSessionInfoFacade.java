/*
 * Adapts a full conference session DTO from the SOAP layer to the ConferenceInfo interface by
 * reading its fields directly. Enum fields are turned into the media-package enum types by
 * ordinal. The SIP address is built from a template in the current user session's client settings.
 * A few members return fixed values: isValid is true, getSpeakerLink is null and hasFeature is
 * false.
 */
package su.nornetia.meeting.ui.fragment.conference;

import java.util.ArrayList;
import java.util.List;

import su.nornetia.meeting.api.Api;
import su.nornetia.meeting.controller.session.ConferenceInfo;
import su.nornetia.meeting.soap.conference.dto.ConferenceTemplateAudioTranslationType;
import su.nornetia.meeting.soap.conference.dto.MobileFullConferenceSessionInfoDTO;
import su.nornetia.meeting.soap.login.dto.SystemSettingsConstants;
import su.nornetia.meeting.soap.login.dto.UserSessionInfoDTO;
import su.nornetia.meeting.soap.media.dto.ConferenceFeatureType;
import su.nornetia.meeting.soap.media.dto.ConferenceRoleType;
import su.nornetia.meeting.soap.media.dto.ConferenceSessionState;
import su.nornetia.meeting.soap.media.dto.ConferenceType;
import su.nornetia.meeting.soap.media.dto.SharingLevel;
import su.nornetia.meeting.util.IVCSCalendar;
import su.nornetia.meeting.util.Locator;
import su.nornetia.meeting.util.Strings;

public class ConferenceSessionInfoFacade implements ConferenceInfo {

    /**
     * Held by reference and read on every call, so getters reflect later changes to the DTO.
     */
    private final MobileFullConferenceSessionInfoDTO dto;

    public ConferenceSessionInfoFacade(MobileFullConferenceSessionInfoDTO dto) {
        this.dto = dto;
    }

    @Override
    public String getId() {
        // Assumes mId is present, since there is no null check.
        return dto.mId.mId;
    }

    @Override
    public String getName() {
        return dto.mName;
    }

    @Override
    public String getDescription() {
        return dto.mDescription;
    }

    @Override
    public boolean isRoom() {
        return dto.mRoom;
    }

    @Override
    public boolean isAudioConference() {
        // Only the PHONE_ONLY audio translation value counts as an audio conference.
        return dto.mAudioTranslation.mValue == ConferenceTemplateAudioTranslationType.Value.PHONE_ONLY;
    }

    @Override
    public ConferenceType.Value getType() {
        // Maps the SOAP enum to the media enum by position, so both enums must declare their
        // constants in the same order. A SOAP constant whose ordinal lies past the end of the
        // target enum throws ArrayIndexOutOfBoundsException.
        return ConferenceType.Value.values()[dto.mConferenceType.mValue.ordinal()];
    }

    @Override
    public String getRootFolderId() {
        // A missing root folder gives null instead of failing.
        return dto.mRootFolderId != null ? dto.mRootFolderId.mId : null;
    }

    @Override
    public IVCSCalendar getActualStartDate() {
        // Strings.firstNotNull chooses between the actual start and the scheduled start, and the
        // chosen SOAP time string is then parsed.
        return IVCSCalendar.fromSoapTime(Strings.firstNotNull(dto.mActualStartDate, dto.mStartDate));
    }

    @Override
    public IVCSCalendar getStartDate() {
        return IVCSCalendar.fromSoapTime(dto.mStartDate);
    }

    @Override
    public long getDuration() {
        return dto.mDuration;
    }

    @Override
    public ConferenceSessionState.Value getState() {
        // Positional mapping, as in getType.
        return ConferenceSessionState.Value.values()[dto.mState.mValue.ordinal()];
    }

    @Override
    public String getAudioRoomPhone() {
        return dto.mAudioRoomPhone;
    }

    @Override
    public String getSipAddress() {
        // Without a user session there is no template, so the result is null.
        UserSessionInfoDTO userSessionInfo = Locator.locate(Api.class).getUserSessionInfo();
        if (userSessionInfo != null) {
            String sipPhoneTemplate = userSessionInfo.mClientSettings.mSettings.get(new SystemSettingsConstants(SystemSettingsConstants.Value.SIP_PHONE));
            // Replaces every <GID> token, matched case-insensitively, with the conference number.
            // For example, a template containing <Gid> and conference number 1234 yields 1234 in
            // that place. A missing template is returned as null.
            return sipPhoneTemplate != null ? sipPhoneTemplate.replaceAll("(?i)<GID>", String.valueOf(getConferenceNumber())) : sipPhoneTemplate;
        }
        return null;
    }

    @Override
    public long getConferenceNumber() {
        // A null conference number becomes 0.
        return dto.mConferenceNumber != null ? dto.mConferenceNumber : 0;
    }

    @Deprecated
    @Override
    public String getConferenceSessionGuestUrl() {
        return dto.mConferenceSessionGuestUrl;
    }

    @Override
    public String getGuestLink() {
        return dto.mGuestUrl;
    }

    @Override
    public SharingLevel.Value getSharingLevel() {
        // Positional mapping, as in getType.
        return SharingLevel.Value.values()[dto.mSharingLevel.mValue.ordinal()];
    }

    @Override
    public List<ConferenceRoleType.Value> getCurrentUserRoles() {
        // Builds a new list on each call and maps each role by ordinal, so ConnectionParams can
        // call contains on it safely. Assumes mCurrentUserRoles is not null.
        List<ConferenceRoleType.Value> list = new ArrayList<ConferenceRoleType.Value>();
        for (su.nornetia.meeting.soap.conference.dto.ConferenceRoleType role : dto.mCurrentUserRoles) {
            list.add(ConferenceRoleType.Value.values()[role.mValue.ordinal()]);
        }
        return list;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public String getSpeakerLink() {
        return null;
    }

    @Override
    public boolean hasFeature(ConferenceFeatureType.Value featureType) {
        return false;
    }
}
