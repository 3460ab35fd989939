/*
 * Read-only view of one conference session: identity, schedule, state, dial-in numbers and links,
 * sharing level, the current user's roles and feature flags. ConferenceInfoEditable extends it
 * with two setters, and MediaRoomInfoFacade implements both over a media room DTO.
 */
package su.nornetia.meeting.controller.session;

import java.util.List;

import su.nornetia.meeting.soap.media.dto.ConferenceFeatureType;
import su.nornetia.meeting.soap.media.dto.ConferenceRoleType;
import su.nornetia.meeting.soap.media.dto.ConferenceSessionState;
import su.nornetia.meeting.soap.media.dto.ConferenceType;
import su.nornetia.meeting.soap.media.dto.SharingLevel;
import su.nornetia.meeting.util.IVCSCalendar;

public interface ConferenceInfo {
    String getId();
    String getName();
    String getDescription();
    boolean isRoom();
    boolean isAudioConference();
    ConferenceType.Value getType();
    String getRootFolderId();
    IVCSCalendar getActualStartDate();
    IVCSCalendar getStartDate();
    long getDuration();
    /**
     * In MediaRoomInfoFacade this is true only while the state is ACTIVE.
     */
    boolean isValid();
    ConferenceSessionState.Value getState();
    String getAudioRoomPhone();
    String getSipAddress();
    long getConferenceNumber();
    @Deprecated
    String getConferenceSessionGuestUrl();
    String getGuestLink();
    String getSpeakerLink();
    SharingLevel.Value getSharingLevel();
    /**
     * MediaRoomInfoFacade returns an empty list when no participant matches the current user.
     */
    List<ConferenceRoleType.Value> getCurrentUserRoles();
    boolean hasFeature(ConferenceFeatureType.Value value);
}
