/*
 * Holds one conference session's snapshot (participants, conference info, media-room info, polls,
 * moderator permissions and mosaic) and answers the questions the rest of the session code asks of
 * it. The static fetch methods call the API services to build those pieces. Participants come from
 * merging the invited list with the room's live participants, and permissions are requested only
 * for a moderator, so room info is needed before participants and participants before permissions.
 * Instance methods read that state: they pick a participant filter by session type and the user's
 * role, derive whether the user sends audio or video from their media state, and rewrite WebRTC
 * stream addresses through the login's media-server map.
 */
package su.nornetia.meeting.controller.session;

import android.app.Application;
import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import su.nornetia.meeting.api.Api;
import su.nornetia.meeting.api.ApiException;
import su.nornetia.meeting.controller.session.polls.Inquiry;
import su.nornetia.meeting.controller.settings.Settings;
import su.nornetia.meeting.model.video.VideoQuality;
import su.nornetia.meeting.soap.ParticipantAggregator;
import su.nornetia.meeting.soap.conference.dto.ClientMosaicDTO;
import su.nornetia.meeting.soap.conference.dto.ConferenceRoleType;
import su.nornetia.meeting.soap.conference.dto.ConferenceSessionId;
import su.nornetia.meeting.soap.conference.dto.GetCurrentConferenceAttendeePermissions;
import su.nornetia.meeting.soap.conference.dto.GetMosaic3WithoutData;
import su.nornetia.meeting.soap.conference.dto.GetMosaic4;
import su.nornetia.meeting.soap.conference.dto.LayoutPreference;
import su.nornetia.meeting.soap.conference.dto.MobileAttendeePermissionsDTO;
import su.nornetia.meeting.soap.conference.dto.MosaicMediaQualityDTO;
import su.nornetia.meeting.soap.inquiry.dto.FindInquiryList;
import su.nornetia.meeting.soap.inquiry.dto.MobileInquiryResultsDTO;
import su.nornetia.meeting.soap.inquiry.dto.QuizStateType;
import su.nornetia.meeting.soap.login.dto.Pair;
import su.nornetia.meeting.soap.media.dto.ConferencePermissionType;
import su.nornetia.meeting.soap.media.dto.ConferenceTemplateAudioTranslationType;
import su.nornetia.meeting.soap.media.dto.ConferenceType;
import su.nornetia.meeting.soap.media.dto.DocumentPresentationDTO;
import su.nornetia.meeting.soap.media.dto.LoadRoomInfo;
import su.nornetia.meeting.soap.media.dto.MediaRoomState;
import su.nornetia.meeting.soap.media.dto.MediaState;
import su.nornetia.meeting.soap.media.dto.MobileMediaRoomInfoDTO;
import su.nornetia.meeting.soap.media.dto.ParticipantDTO;
import su.nornetia.meeting.soap.media.dto.PresentationDTO;
import su.nornetia.meeting.soap.media.dto.ScreenSharePresentationDTO;
import su.nornetia.meeting.soap.media.dto.VideoFilePresentationDTO;
import su.nornetia.meeting.soap.newMobileApp.dto.GetInvitedParticipants;
import su.nornetia.meeting.soap.newMobileApp.dto.MobileInvitedConferenceSessionParticipantDTO;
import su.nornetia.meeting.util.Debug;
import su.nornetia.meeting.util.Locator;
import su.nornetia.meeting.util.Strings;
import su.nornetia.meeting.util.crashlytics.CrashlyticsService;

public class SessionModel implements Serializable {

  /**
   * Stateless filters shared by every model; selectParticipantFilter returns one of them, and
   * getVisibleOnlineParticipants stacks the online filter on top.
   */
  private static final ParticipantFilter FILTER_ALL = new FilterAcceptAll();
  private static final ParticipantFilter FILTER_ONLINE = new FilterAcceptOnlyOnline();
  private static final ParticipantFilter FILTER_MODERATORS_AND_SPEAKERS_ONLINE = new FilterAcceptOnlyModeratorsAndSpeakersOnline();
  /**
   * Список участников.
   */
  private List<ParticipantAggregator> participants;
  /**
   * Данные о конференции.
   */
  private ConferenceInfo conference;
  /**
   * Данные медиа-комнаты.
   */
  private MobileMediaRoomInfoDTO mediaRoomInfo;
  /**
   * Список опросов.
   */
  private List<Inquiry> inquiries;
  /**
   * Настройки прав текущего пользователя.
   */
  private MobileAttendeePermissionsDTO permissions;
  /**
   * Данные мозаики.
   */
  private ClientMosaicDTO mosaicInfo;
  /**
   * Not set by the constructor, so it stays null until setCurrentState is called.
   */
  private MediaState.Value currentState;

  public SessionModel(MobileMediaRoomInfoDTO mediaRoomInfo,
                      ConferenceInfo conference,
                      List<ParticipantAggregator> participants,
                      List<Inquiry> inquiries,
                      MobileAttendeePermissionsDTO permissions,
                      ClientMosaicDTO mosaicInfo) {
    // References are stored as given, not copied, so addParticipant and replaceInquiry change the
    // caller's lists and need them to be mutable.
    this.participants = participants;
    this.conference = conference;
    this.mediaRoomInfo = mediaRoomInfo;
    this.inquiries = inquiries;
    this.permissions = permissions;
    this.mosaicInfo = mosaicInfo;
  }

  /**
   * The invited-participants request takes the newMobileApp id type, so the conference id's mId is
   * copied into it before the invited list is merged with the room's live participants.
   */
  static List<ParticipantAggregator> fetchConferenceParticipants(Api api, ConferenceSessionId conferenceSessionId, MobileMediaRoomInfoDTO mediaRoomInfo) throws ApiException, InterruptedException {
    su.nornetia.meeting.soap.newMobileApp.dto.ConferenceSessionId sessionId = new su.nornetia.meeting.soap.newMobileApp.dto.ConferenceSessionId();
    sessionId.mId = conferenceSessionId.mId;
    GetInvitedParticipants request = new GetInvitedParticipants(sessionId);
    return aggregateParticipants(api.getNewMobileAppService().getInvitedParticipants(request).mReturn, mediaRoomInfo.mParticipants);
  }


  /**
   * Sends an empty LoadRoomInfo request; the returned room info is the input for participants,
   * permissions, layout id and conference info.
   */
  static MobileMediaRoomInfoDTO fetchMediaInfo(Api api) throws InterruptedException, ApiException {
    LoadRoomInfo request = new LoadRoomInfo();
    return api.getNewMediaService().loadRoomInfo(request).mReturn;
  }

  /**
   * Wraps the room info in a facade instead of copying it; no API call is made here despite the
   * declared exceptions.
   */
  static ConferenceInfoEditable createConferenceInfo(MobileMediaRoomInfoDTO mediaRoomInfo) throws InterruptedException, ApiException {
    return new MediaRoomInfoFacade(mediaRoomInfo);
  }

  /**
   * Each poll result becomes an Inquiry built with the application context from Locator, in the
   * server's order.
   */
  static List<Inquiry> fetchInquiryList(Api api) throws InterruptedException, ApiException {
    final Context context = Locator.locate(Application.class);
    FindInquiryList request = new FindInquiryList();
    final List<MobileInquiryResultsDTO> results = api.getInquiryService().findInquiryList(request).mReturn;
    final List<Inquiry> inquiries = new ArrayList<>(results.size());
    for (MobileInquiryResultsDTO result : results) {
      inquiries.add(new Inquiry(context, result));
    }
    return inquiries;
  }

  /**
   * Finds the current user in the merged list by the room's current participant id; non-moderators
   * get null, so a null permissions value means no moderator rights were loaded.
   */
  static MobileAttendeePermissionsDTO fetchAttendeePermissions(Api api, List<ParticipantAggregator> participants, MobileMediaRoomInfoDTO mediaRoomInfo) throws InterruptedException, ApiException {
    MobileAttendeePermissionsDTO permissions = null;
    final ParticipantAggregator userParticipant = findParticipantById(participants, mediaRoomInfo.mCurrentConferenceSessionParticipantId.mId);
    // Если мы модератор - получим настройки прав
    if (userParticipant.hasRole(ConferenceRoleType.Value.MODERATOR)) {
      permissions = api.getConferenceService().getCurrentConferenceAttendeePermissions(new GetCurrentConferenceAttendeePermissions()).mReturn;
    }
    return permissions;
  }

  /**
   * Scans the raw room participants for the current user's layout id; a missing user gives 0,
   * which fetchMosaicInfo treats like null as "no layout id".
   */
  public static Integer fetchCurrentUserLayoutId(MobileMediaRoomInfoDTO mediaRoomInfo) {
    for (ParticipantDTO p : mediaRoomInfo.mParticipants) {
      if (p.mId.mId.equals(mediaRoomInfo.mCurrentConferenceSessionParticipantId.mId)) {
        return p.mLayoutId;
      }
    }
    return 0;
  }

  /**
   * Requested stream size, frame rate and bitrate come from the video quality setting. A layout id
   * selects mosaic 4 for that layout, otherwise mosaic 3 is requested by layout preference.
   */
  static ClientMosaicDTO fetchMosaicInfo(Api api, LayoutPreference layoutPreference, Integer layoutId) throws InterruptedException, ApiException {
    Settings settings = Locator.locate(Settings.class);
    VideoQuality videoQuality = settings.getVideoQuality();
    MosaicMediaQualityDTO mosaicMediaQuality = new MosaicMediaQualityDTO();
    mosaicMediaQuality.mWidth = videoQuality.width;
    mosaicMediaQuality.mHeight = videoQuality.height;
    mosaicMediaQuality.mFps = videoQuality.fps;
    mosaicMediaQuality.mBitrate = videoQuality.bitrate;
    ClientMosaicDTO clientMosaicDTO;
    // Example: layoutId 7 sends GetMosaic4 with 7; layoutId 0 or null falls through to the
    // preference branch.
    if (layoutId != null && layoutId != 0) {
      GetMosaic4 mosaic4Request = new GetMosaic4(mosaicMediaQuality, layoutId, true);
      clientMosaicDTO = api.getConferenceService().getMosaic4(mosaic4Request).mReturn;
    } else {
      // A user-selected preference is replaced by the stored setting only when the login's client
      // settings list that layout, otherwise by DEFAULT. Conversions between the three
      // LayoutPreference types go by enum name, so valueOf throws IllegalArgumentException for a
      // name the target enum lacks.
      if (layoutPreference.mValue == LayoutPreference.Value.SELECTED_BY_USER) {
        final su.nornetia.meeting.soap.login.dto.LayoutPreference.Value layout = su.nornetia.meeting.soap.login.dto.LayoutPreference.Value.valueOf(Locator.locate(Settings.class).getVideoLayoutPreference().name());
        if (api.getUserSessionInfo() != null && api.getUserSessionInfo().mClientSettings.mClientLayouts.containsKey(new su.nornetia.meeting.soap.login.dto.LayoutPreference(layout))) {
          layoutPreference = new LayoutPreference(LayoutPreference.Value.valueOf(layout.name()));
        } else {
          layoutPreference = new LayoutPreference(LayoutPreference.Value.DEFAULT);
        }
      }
      final su.nornetia.meeting.soap.media.dto.LayoutPreference l = new su.nornetia.meeting.soap.media.dto.LayoutPreference(su.nornetia.meeting.soap.media.dto.LayoutPreference.Value.valueOf(layoutPreference.mValue.name()));
      // The chosen preference is written back to settings, so a fallback to DEFAULT is kept for
      // later calls.
      Locator.locate(Settings.class).setVideoLayoutPreference(l.mValue);
      GetMosaic3WithoutData mosaic3Request = new GetMosaic3WithoutData(mosaicMediaQuality, layoutPreference);
      clientMosaicDTO = api.getConferenceService().getMosaic3WithoutData(mosaic3Request).mReturn;
    }
    return clientMosaicDTO;
  }

  /**
   * Merges both lists by id string: every id found in either list gets one aggregator, fed invited
   * data first and live room data second. Within one list a repeated id keeps its last entry.
   * Example: invited {a, b} and live {b, c} give three aggregators, b carrying both.
   */
  private static List<ParticipantAggregator> aggregateParticipants(List<MobileInvitedConferenceSessionParticipantDTO> invitedParticipants, List<ParticipantDTO> participants) {
    final Set<String> participantIds = new HashSet<>();
    final Hashtable<String, ParticipantDTO> participantsMap = new Hashtable<String, ParticipantDTO>(participants.size());
    for (ParticipantDTO participant : participants) {
      // intern makes the same id from both lists one String instance; the set and maps still match
      // ids by equals.
      String id = participant.mId.mId.intern();
      participantsMap.put(id, participant);
      participantIds.add(id);
    }

    final Hashtable<String, MobileInvitedConferenceSessionParticipantDTO> invitedParticipantsMap = new Hashtable<String, MobileInvitedConferenceSessionParticipantDTO>(invitedParticipants.size());
    for (MobileInvitedConferenceSessionParticipantDTO invited : invitedParticipants) {
      String id = invited.mId.mId.intern();
      invitedParticipantsMap.put(id, invited);
      participantIds.add(id);
    }

    final List<ParticipantAggregator> aggregated = new ArrayList<ParticipantAggregator>(participantIds.size());
    for (String participantId : participantIds) {
      final ParticipantAggregator aggregator = new ParticipantAggregator();
      if (invitedParticipantsMap.containsKey(participantId)) {
        aggregator.aggregate(invitedParticipantsMap.get(participantId));
      }
      if (participantsMap.containsKey(participantId)) {
        aggregator.aggregate(participantsMap.get(participantId));
      }
      aggregated.add(aggregator);
    }
    // HashSet iteration order is arbitrary, so the list is sorted by ParticipantAggregator's own
    // ordering to give a stable result.
    Collections.sort(aggregated);
    return aggregated;
  }

  public MobileMediaRoomInfoDTO getMediaRoomInfo() {
    return mediaRoomInfo;
  }

  public List<ParticipantAggregator> getParticipants() {
    return participants;
  }

  public ConferenceInfo getConference() {
    return conference;
  }

  public SessionEditor edit() {
    return new SessionEditorImpl();
  }

  /**
   * A model counts as valid only when conference info is present and reports itself valid.
   */
  public boolean isValid() {
    return conference != null && conference.isValid();
  }

  public MobileAttendeePermissionsDTO getPermissions() {
    return permissions;
  }

  /**
   * Returns a new filtered list each call; the filter depends on the session type and the current
   * user's roles.
   */
  public List<ParticipantAggregator> getVisibleParticipants() {
    return filterParticipants(getParticipants(), selectParticipantFilter());
  }

  /**
   * For a moderator this is every joined participant; for a plain listener, the joined moderators
   * and speakers.
   */
  public List<ParticipantAggregator> getVisibleOnlineParticipants() {
    return filterParticipants(getVisibleParticipants(), FILTER_ONLINE);
  }

  private List<ParticipantAggregator> filterParticipants(List<ParticipantAggregator> participants, ParticipantFilter filter) {
    List<ParticipantAggregator> result = new ArrayList<>(participants.size());

    for (ParticipantAggregator participant : participants) {
      if (filter.accept(participant)) {
        result.add(participant);
      }
    }
    return result;
  }

  /**
   * Checks the current user's permission list in the room info, not the moderator permissions DTO.
   */
  public boolean userHasPermission(ConferencePermissionType.Value permission) {
    for (ConferencePermissionType type : mediaRoomInfo.mPermissions) {
      if (type.mValue == permission) {
        return true;
      }
    }
    return false;
  }

  public ParticipantAggregator findParticipantById(String id) {
    return findParticipantById(getParticipants(), id);
  }

  /**
   * Linear search by exact id; returns null when absent, and the id must be non-null because
   * equals is called on it.
   */
  public static ParticipantAggregator findParticipantById(List<ParticipantAggregator> participants, String id) {
    for (ParticipantAggregator participant : participants) {
      if (id.equals(participant.getId())) {
        return participant;
      }
    }
    return null;
  }

  public boolean isCurrentParticipantId(String id) {
    return Strings.indemnify(id).equals(getMediaRoomInfo().mCurrentConferenceSessionParticipantId.mId);
  }

  /**
   * Only a moderator can stop, and never when the conference is a room.
   */
  public boolean isStopable() {
    return getUserParticipant().hasRole(ConferenceRoleType.Value.MODERATOR) && !getConference().isRoom();
  }

  public ParticipantAggregator getUserParticipant() {
    return findParticipantById(getMediaRoomInfo().mCurrentConferenceSessionParticipantId.mId);
  }

  /**
   * Phone-only audio and equitable conversations show everyone. Otherwise a moderator sees
   * everyone, a speaker sees joined participants, and anyone else sees only joined moderators and
   * speakers.
   */
  private ParticipantFilter selectParticipantFilter() {
    if (mediaRoomInfo.mCurrentSession.mAudioTranslationType.mValue == ConferenceTemplateAudioTranslationType.Value.PHONE_ONLY) {
      return FILTER_ALL;
    }
    if (mediaRoomInfo.mCurrentSession.mConferenceType.mValue == ConferenceType.Value.EQUITABLE_CONVERSATION) {
      return FILTER_ALL;
    } else {
      final ParticipantAggregator userParticipant = getUserParticipant();
      if (userParticipant.hasRole(ConferenceRoleType.Value.MODERATOR)) {
        return FILTER_ALL;
      } else if (userParticipant.hasRole(ConferenceRoleType.Value.SPEAKER)) {
        return FILTER_ONLINE;
      } else {
        return FILTER_MODERATORS_AND_SPEAKERS_ONLINE;
      }
    }
  }

  /**
   * True for VIDEO or AUDIO_VIDEO; with isMustTranslateAudio, AUDIO_VIDEO makes both true.
   */
  public boolean isMustTranslateVideo() {
    final ParticipantAggregator userParticipant = getUserParticipant();
    final boolean mustTranslateVideo = userParticipant.getMediaState().mValue == MediaState.Value.VIDEO ||
      userParticipant.getMediaState().mValue == MediaState.Value.AUDIO_VIDEO;
    return mustTranslateVideo;
  }

  public boolean isMustTranslateAudio() {
    final ParticipantAggregator userParticipant = getUserParticipant();
    final boolean mustTranslateAudio = userParticipant.getMediaState().mValue == MediaState.Value.AUDIO ||
      userParticipant.getMediaState().mValue == MediaState.Value.AUDIO_VIDEO;
    return mustTranslateAudio;
  }

  public List<Inquiry> getInquiries() {
    return inquiries;
  }

  /**
   * Only IN_PROGRESS and FINISHED polls are shown; a null poll list gives an empty immutable list.
   */
  public List<Inquiry> getVisibleInquiries() {
    if (inquiries == null) {
      return Collections.emptyList();
    }
    ArrayList<Inquiry> result = new ArrayList<>(getInquiries().size());
    for (Inquiry inquiry : inquiries) {
      switch ((inquiry.getState())) {
        case IN_PROGRESS:
        case FINISHED:
          result.add(inquiry);
          break;

        default:
          break;
      }
    }
    return result;
  }

  /**
   * Replaces the first poll with the same id in place, keeping its position; with no match nothing
   * is added.
   */
  public void replaceInquiry(Inquiry inquiry) {
    for (int i = 0; i < inquiries.size(); i++) {
      Inquiry suspectInquiry = inquiries.get(i);
      if (inquiry.getId().equals(suspectInquiry.getId())) {
        inquiries.set(i, inquiry);
        return;
      }
    }
  }

  public Inquiry findInquiry(String id) {
    for (Inquiry inquiry : inquiries) {
      if (id.equals(inquiry.getId())) {
        return inquiry;
      }
    }
    return null;
  }

  public void setPermissions(MobileAttendeePermissionsDTO permissions) {
    this.permissions = permissions;
  }

  /**
   * Counts visible polls still in progress that the user has not answered; finished polls never
   * count.
   */
  public int getUnansweredInquiryCount() {
    if (inquiries == null) {
      return 0;
    }
    int unansweredInquiriesCount = 0;
    final List<Inquiry> inquiries = getVisibleInquiries();
    for (Inquiry inquiry : inquiries) {
      if (inquiry.getState() == QuizStateType.Value.IN_PROGRESS && !inquiry.isAnswered()) {
        unansweredInquiriesCount++;
      }
    }
    return unansweredInquiriesCount;
  }

  /**
   * A document id is returned only when the presentation is a document with a resource; any other
   * presentation gives null.
   */
  public String getPresentedDocumentId() {
    String documentId = null;
    if (mediaRoomInfo != null && mediaRoomInfo.mPresentation instanceof DocumentPresentationDTO) {
      final DocumentPresentationDTO presentation = (DocumentPresentationDTO) mediaRoomInfo.mPresentation;
      if (presentation.mDocument != null && presentation.mDocument.mResource != null)
        documentId = presentation.mDocument.mResource.mId.mId;
    }
    return documentId;
  }

  public void setMosaicInfo(ClientMosaicDTO mosaicInfo) {
    this.mosaicInfo = mosaicInfo;
  }

  public ClientMosaicDTO getMosaicInfo() {
    return mosaicInfo;
  }

  /**
   * A user who sends audio subscribes to the personal mosaic stream, others to the public one.
   */
  public String getWebrtcSubscribeUrl() {
    return transformWebrtcUrl(isMustTranslateAudio() ? getMosaicInfo().mPersonalMosaicStream.mSubscribeUrl : getMosaicInfo().mPublicMosaicStream.mSubscribeUrl);
  }

  /**
   * Only video-file and screen-share room states with a presentation of the matching type give a
   * content address; otherwise null is passed on and returned unchanged.
   */
  public String getWebrtcContentUrl() {
    final MediaRoomState mediaRoomState = getMediaRoomInfo().mCurrentRoomState;
    final PresentationDTO presentation = getMediaRoomInfo().mPresentation;
    String contentUri = null;
    switch (mediaRoomState.mValue) {
      case VIDEOFILE_DEMONSTRATION: {
        if (presentation instanceof VideoFilePresentationDTO) {
          VideoFilePresentationDTO videoUrlPresentation = (VideoFilePresentationDTO) presentation;
          contentUri = videoUrlPresentation.mSubscribeURI;
        }
      }
      break;
      case SCREENSHARE_DEMONSTRATION: {
        if (presentation instanceof ScreenSharePresentationDTO) {
          ScreenSharePresentationDTO screenShare = (ScreenSharePresentationDTO) presentation;
          contentUri = screenShare.mSubscribeUri;
        }
      }
      break;
      default:
        break;
    }
    return transformWebrtcUrl(contentUri);
  }

  public String getWebrtcPublishUrl() {
    return transformWebrtcUrl(getMediaRoomInfo().mSpeakerStreamPublishUrl);
  }

  /**
   * Заменяет хосты в адресе webrtc потока в соответствии с соответствующей картой из логина.
   *
   * @param uri Настоящий адрес потока.
   * @return Трансформированный адрес потока.
   */
  private String transformWebrtcUrl(String uri) {
    // Null or empty addresses are returned as they are, without touching the API.
    if (Strings.isNullOrEmpty(uri)) {
      return uri;
    }
    // Ключ = подстрока, которую нужно заменить
    // Значение = заменяющая строка
    String oldMediaServer = "";
    String newMediaServer = "";
    final Api api = Locator.locate(Api.class);
    try {
      // The first map key found as a substring of the address wins, in the map's iteration order;
      // entries whose A and B are both empty are skipped.
      for (Map.Entry<String, Pair> map : api.getUserSessionInfo().mClientSettings.mMediaServerAddressMap.entrySet()) {
        // Сопоставляем ключ
        if (uri.contains(map.getKey())) {
          // Если в значении нет нужного хоста, ищем дальше
          if (Strings.isNullOrEmpty(map.getValue().mA) && Strings.isNullOrEmpty(map.getValue().mB)) {
            continue;
          }
          oldMediaServer = map.getKey();
          // B замещает A
          newMediaServer = Strings.firstNotNull(map.getValue().mB, map.getValue().mA);
          break;
        }
      }
      if (!Strings.isNullOrEmpty(oldMediaServer) && !Strings.isNullOrEmpty(newMediaServer)) {
        if (!newMediaServer.contains("://")) {
          newMediaServer = String.format("https://%s%s", api.getCredentials().getServer(), newMediaServer);
        }
        // replaceFirst reads the key as a regular expression and changes only its first match; the
        // replacement is lowercased and any "<host>" in it becomes the credentials server.
        String newWebrtcUri = uri.replaceFirst(
          oldMediaServer,
          newMediaServer
            .toLowerCase()
            .replace("<host>", api.getCredentials().getServer()));

        Debug.log(SessionController.class, String.format("Webrtc uri transformed from %s to %s", uri, newWebrtcUri));
        uri = newWebrtcUri;
      }
    } catch (NullPointerException exception) {
      // Не хотим выкидывать системное исключение, нужно просто логировать
      CrashlyticsService.log(SessionController.class.getSimpleName(), "Webrtc uri (" + uri + ") transform cancelled due to NPE");
      CrashlyticsService.logException(exception);
    } catch (ApiException exception) {
      CrashlyticsService.log(SessionController.class.getSimpleName(), "Webrtc uri transform cancelled due to ApiException");
      CrashlyticsService.logException(exception);
    }
    // After a NullPointerException or ApiException is logged, the address is returned
    // untransformed.
    return uri;
  }

  /**
   * Appends without re-sorting or checking ids, so the list may lose the sorted order set by
   * aggregateParticipants.
   */
  public void addParticipant(ParticipantAggregator participant) {
    participants.add(participant);
  }

  /**
   * Same test as the first branch of selectParticipantFilter.
   */
  public boolean isAudioConference() {
    return mediaRoomInfo.mCurrentSession.mAudioTranslationType.mValue == ConferenceTemplateAudioTranslationType.Value.PHONE_ONLY;
  }

  public MediaState.Value getCurrentState() {
    return currentState;
  }

  public void setCurrentState(MediaState.Value currentState) {
    this.currentState = currentState;
  }

  private interface ParticipantFilter {

    boolean accept(ParticipantAggregator participant);
  }

  private static class FilterAcceptAll implements ParticipantFilter {

    @Override
    public boolean accept(ParticipantAggregator participant) {
      return true;
    }
  }

  private static class FilterAcceptOnlyOnline implements ParticipantFilter {

    @Override
    public boolean accept(ParticipantAggregator participant) {
      return participant.isJoined();
    }
  }

  /**
   * Requires the participant to be joined and to hold the moderator or speaker role.
   */
  private static class FilterAcceptOnlyModeratorsAndSpeakersOnline implements ParticipantFilter {

    @Override
    public boolean accept(ParticipantAggregator participant) {
      return participant.isJoined() && (
          participant.hasRole(ConferenceRoleType.Value.MODERATOR) ||
          participant.hasRole(ConferenceRoleType.Value.SPEAKER)
      );
    }
  }
}
