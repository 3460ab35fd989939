/*
 * Hosts the participant screens of a running conference session and answers the callbacks of the
 * search, participant card, note contact and conference permissions fragments. Each callback
 * fetches the current SessionModel from the shared SessionController and, where a participant is
 * given, looks it up again by id so it works on the model's live copy rather than the fragment's
 * object. Visibility and enabled states come from the user's own roles, the domain flags from Api
 * and the target participant's roles. Changes are written into the live model first, then sent to
 * the conference SOAP service on an AsyncTask; only role changes are undone on failure. The
 * activity listens to the controller from onCreate to onDestroy so that the card or permissions
 * fragment on top can refresh.
 */
package su.nornetia.meeting.ui;

import android.app.Application;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import su.nornetia.meeting.R;
import su.nornetia.meeting.api.Api;
import su.nornetia.meeting.api.ApiException;
import su.nornetia.meeting.controller.session.SessionController;
import su.nornetia.meeting.controller.session.SessionModel;
import su.nornetia.meeting.soap.ParticipantAggregator;
import su.nornetia.meeting.soap.conference.ConferenceWebServiceSoapBinding;
import su.nornetia.meeting.soap.conference.dto.ConferencePermissionType;
import su.nornetia.meeting.soap.conference.dto.ConferenceRoleType;
import su.nornetia.meeting.soap.conference.dto.ConferenceSessionParticipantId;
import su.nornetia.meeting.soap.conference.dto.DoHandUp;
import su.nornetia.meeting.soap.conference.dto.DoHandUpAsModerator;
import su.nornetia.meeting.soap.conference.dto.GetParticipantSettings;
import su.nornetia.meeting.soap.conference.dto.MediaState;
import su.nornetia.meeting.soap.conference.dto.MobileAttendeePermissionsDTO;
import su.nornetia.meeting.soap.conference.dto.MobileParticipantsSettingsDTO;
import su.nornetia.meeting.soap.conference.dto.MobileUpdateParticipantsSettingsDTO;
import su.nornetia.meeting.soap.conference.dto.SetCurrentConferenceAttendeePermissions;
import su.nornetia.meeting.soap.conference.dto.SetParticipantSettings;
import su.nornetia.meeting.soap.contact.dto.MobileContactDTO;
import su.nornetia.meeting.soap.login.dto.DomainDTO;
import su.nornetia.meeting.soap.login.dto.ProfileDTO;
import su.nornetia.meeting.soap.media.dto.ConferenceType;
import su.nornetia.meeting.soap.newMobileApp.dto.CallParticipants;
import su.nornetia.meeting.ui.fragment.NoteContactCreateFragment;
import su.nornetia.meeting.ui.fragment.ParticipantsSearchFragment;
import su.nornetia.meeting.ui.fragment.conference.editing.ConferencePermissionsFragment;
import su.nornetia.meeting.ui.fragment.conference.editing.ParticipantCardFragment;
import su.nornetia.meeting.ui.fragment.video.SessionParticipantsFragment;
import su.nornetia.meeting.util.Locator;
import su.nornetia.meeting.util.Strings;
import su.nornetia.meeting.util.VVoIPAddressValidationUtils;
import su.nornetia.meeting.util.sosm.SosmDataBuilder;

/**
 * The base class shows the fragment from onCreateInitialFragment, and every interface method below
 * reads state through sessionController, so no participant data is kept in the activity itself.
 */
public class SessionParticipantsActivity extends CardActivity implements ParticipantsSearchFragment.Interface, ParticipantCardFragment.HostInterface,
    NoteContactCreateFragment.Interface, ConferencePermissionsFragment.Interface, SessionController.Listener {
  //=== Fields ====================================================================================

  public static final List<ConferencePermissionType> SPEAKER_PERMISSIONS;
  /**
   * Default permissions for the speaker and moderator roles, merged in getDefaultPermissions when
   * a participant has no explicit override. Both lists are wrapped read-only, so callers that add
   * to them get an exception.
   */
  public static final List<ConferencePermissionType> MODERATOR_PERMISSIONS;
  static {
    // UPLOAD_DOCUMENT, BOARD_DRAWING, POLLING_CREATION and DEMONSTRATE_DOCUMENTS are in both
    // lists, so a participant who is both speaker and moderator gets duplicates in the merged
    // list; only contains is used on it, which duplicates do not affect.
    List<ConferencePermissionType> tmpList = new ArrayList<ConferencePermissionType>(Arrays.asList(
        new ConferencePermissionType(ConferencePermissionType.Value.SPEAKER_OTHER),
        new ConferencePermissionType(ConferencePermissionType.Value.UPLOAD_DOCUMENT),
        new ConferencePermissionType(ConferencePermissionType.Value.BOARD_DRAWING),
        new ConferencePermissionType(ConferencePermissionType.Value.POLLING_CREATION),
        new ConferencePermissionType(ConferencePermissionType.Value.DEMONSTRATE_DOCUMENTS)
    ));
    // The list is copied into an ArrayList before wrapping, so the wrapper does not hold the
    // fixed-size array view from Arrays.asList.
    SPEAKER_PERMISSIONS = Collections.unmodifiableList(tmpList);

    ArrayList<ConferencePermissionType> MODERATOR_PERMISSION_TMP = new ArrayList<ConferencePermissionType>(Arrays.asList(
        new ConferencePermissionType(ConferencePermissionType.Value.RECORD_ACCESS),
        new ConferencePermissionType(ConferencePermissionType.Value.UPLOAD_DOCUMENT),
        new ConferencePermissionType(ConferencePermissionType.Value.BOARD_DRAWING),
        new ConferencePermissionType(ConferencePermissionType.Value.POLLING_CREATION),
        new ConferencePermissionType(ConferencePermissionType.Value.INVITING_PARTICIPANTS),
        new ConferencePermissionType(ConferencePermissionType.Value.MODERATOR_OTHER),
        new ConferencePermissionType(ConferencePermissionType.Value.SEND_REQUEST_REMOTE_ACCESS),
        new ConferencePermissionType(ConferencePermissionType.Value.DEMONSTRATE_DOCUMENTS)
    ));
    // Built the same way as SPEAKER_PERMISSIONS: a mutable copy wrapped read-only.
    MODERATOR_PERMISSIONS = Collections.unmodifiableList(MODERATOR_PERMISSION_TMP);
  }

  /**
   * Looked up once, when the activity is constructed; the model it returns can change or be null,
   * so methods call getModel each time instead of keeping one.
   */
  private final SessionController sessionController = Locator.locate(SessionController.class);

  //=== Life =======================================================================================

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The superclass must set up first, before the title and icon are applied to its header.
    super.onCreate(savedInstanceState);
    setTitle(R.string.participants);
    setIcon(R.drawable.ic_people_header_fg);
    // Paired with removeListener in onDestroy; between the two, onModelChanged runs for model
    // changes and can refresh the top fragment.
    sessionController.addWeakListener(this);
  }

  @Override
  protected Fragment onCreateInitialFragment() {
    // The participant list is the first screen; cards and the permissions screen are placed above
    // it and found later by getTopFragment.
    return new SessionParticipantsFragment();
  }

  @Override
  protected void onDestroy() {
    // Removed before super.onDestroy so no model change reaches an activity that is being torn
    // down.
    sessionController.removeListener(this);
    super.onDestroy();
  }

  //=== ParticipantsSearchFragment.Interface ======================================================

  @Override
  public boolean isCancelSupported() {
    // The search fragment is hosted here only to add people to a running session, so it offers no
    // cancel and never creates a conference.
    return false;
  }

  @Override
  public boolean isFastCreateConference() {
    return false;
  }

  @Override
  public CallCheckboxType getCallCheckboxType() {
    // Three conditions must all hold to show the call checkbox: the domain flag
    // mOutgoingCallAvailable is true, the session is an audio conference, and the user has
    // INVITING_PARTICIPANTS. The flag is checked for null before it is unboxed.
    DomainDTO domainInfo = Locator.locate(Api.class).getDomainInfo();
    SessionModel sessionModel = sessionController.getModel();
    // Any null, missing flag or failed check returns HIDDEN; for example a video-only session with
    // outgoing calls on still hides the checkbox.
    if ((domainInfo == null) || (domainInfo.mOutgoingCallAvailable == null) || (!domainInfo.mOutgoingCallAvailable) ||
        (sessionModel == null) || (!sessionModel.isAudioConference()) ||
        (!sessionModel.userHasPermission(su.nornetia.meeting.soap.media.dto.ConferencePermissionType.Value.INVITING_PARTICIPANTS))) {
      return CallCheckboxType.HIDDEN;
    }
    // CAN_CALL_NOW is the only other result; this method never returns the dialing states that
    // getCallButtonState uses.
    return CallCheckboxType.CAN_CALL_NOW;
  }

  @Override
  public boolean isAlreadyAdded(MobileContactDTO contact) {
    // With no session model nobody counts as already added, so the search list shows every contact
    // as addable.
    SessionModel model = sessionController.getModel();
    if (model == null) {
      return false;
    }
    // The match rule depends on whether the contact has a profile: contacts with a profile id
    // match only by that id, others match by email or by phone.
    for (ParticipantAggregator participant : model.getParticipants()) {
      if (contact.mProfileId != null) {
        // contact.mProfileId.mId is dereferenced without a check, so a profile id object must
        // carry a non-null mId.
        if (participant.getProfileId() != null && contact.mProfileId.mId.equals(participant.getProfileId().mId)) {
          return true;
        }
      } else {
        // Because && binds tighter than ||, this reads as (email matches) or (phone matches); a
        // contact with email a@x and no phone is found when any participant has that email.
        if (contact.mEmail != null && contact.mEmail.equals(participant.getEmail()) ||
            contact.mPhone != null && contact.mPhone.equals(participant.getPhone())) {
          return true;
        }
      }
    }
    return false;
  }

  @Override
  public void onAddContacts(Iterable<MobileContactDTO> contacts, boolean sendByEmail, boolean sendBySMS) {
    // Without a model the invitation is dropped silently.
    SessionModel model = sessionController.getModel();
    if (model == null) {
      return;
    }
    // The model's edit object sends the invitations; note the SMS flag is passed before the email
    // flag here, the reverse of this method's own parameter order.
    model.edit().inviteParticipants(contacts, sendBySMS, sendByEmail);
  }

  @Override
  public boolean canInviteBySms() {
    // The domain info can be null before it is loaded, which disables SMS invitations.
    DomainDTO domainInfo = Locator.locate(Api.class).getDomainInfo();
    return domainInfo != null && domainInfo.mNotificationBySmsAvailable == Boolean.TRUE;
  }

  @Override
  public boolean outgoingCallAvailable() {
      // The NullPointerException handler covers a null domain info, a null model and a null
      // mOutgoingCallAvailable being unboxed, and answers false in all three cases.
      try{
          DomainDTO domainInfo = Locator.locate(Api.class).getDomainInfo();
          SessionModel sessionModel = sessionController.getModel();
          return domainInfo.mOutgoingCallAvailable && sessionModel.isAudioConference();
      }catch (NullPointerException e){
          return false;
      }

  }

  //=== ParticipantCardFragment.HostInterface =====================================================

  @Override
  public boolean canBeInvitedBySms(ParticipantAggregator participant) {
    // All of these must hold: a model exists, the domain allows SMS, the participant has a phone
    // that is not a valid VVoIP address, the user is a moderator, and the participant is not the
    // user.
    SessionModel model = sessionController.getModel();
    // The profile is needed only for the final check, which excludes the user's own entry by
    // comparing profile ids; participants with no profile id always pass that check.
    ProfileDTO profile = Locator.locate(Api.class).getProfileInfo();
    DomainDTO domainInfo = Locator.locate(Api.class).getDomainInfo();
    return (model != null) && domainInfo != null && domainInfo.mNotificationBySmsAvailable == Boolean.TRUE &&
        !Strings.isNullOrEmpty(participant.getPhone()) &&
        !VVoIPAddressValidationUtils.isValidVVoIPAddress(participant.getPhone()) &&
        model.getUserParticipant().hasRole(ConferenceRoleType.Value.MODERATOR) &&
        profile != null &&
        (participant.getProfileId() == null || !Strings.indemnify(participant.getProfileId().mId).equals(profile.mId.mId));
  }

  @Override
  public boolean canSwitchOffHand(ParticipantAggregator participant) {
    // The hand state is read from the model's live copy, since the passed participant may be an
    // older object held by the card.
    SessionModel model = sessionController.getModel();

    ParticipantAggregator participantAggregator = null;
    if (model != null) {
      participantAggregator = model.findParticipantById(participant.getId());
    }
    // A raised hand can be lowered by its owner, tested by identity against the user's own
    // participant object, or by any moderator; a null mHandState counts as lowered.
    return (model != null) && (participantAggregator != null) && (participantAggregator.getWebInfo() != null) &&
        (participantAggregator.getWebInfo().mHandState != null) && participantAggregator.getWebInfo().mHandState &&
        (participantAggregator == model.getUserParticipant() || model.getUserParticipant().hasRole(ConferenceRoleType.Value.MODERATOR));
  }

  @Override
  public boolean canBeRenamed(ParticipantAggregator participant) {
    // Renaming is allowed for the user's own entry, or for a guest when the user is a moderator.
    SessionModel model = sessionController.getModel();
    return (model != null) && (model.isCurrentParticipantId(participant.getId()) ||
        (model.getUserParticipant().isModerator()) && participant.isGuest());
  }

  @Override
  public ParticipantOptionState getModeratorOptionState(ParticipantAggregator participant) {
    // Decides how the moderator role toggle is shown on a card: HIDDEN when the user cannot manage
    // roles at all, DISABLED when the user may manage roles but not for this participant, ENABLED
    // otherwise.
    SessionModel model = sessionController.getModel();
    if (model == null) {
      return ParticipantOptionState.HIDDEN;
    }

    ParticipantAggregator selfParticipant = model.getUserParticipant();
    // The argument is replaced by the live copy so the role and creator checks below see current
    // state.
    participant = model.findParticipantById(participant.getId());
    if (participant == null) {
      return ParticipantOptionState.HIDDEN;
    } else if (!selfParticipant.isModerator()) {
      return ParticipantOptionState.HIDDEN;
    } else if (participant.isAudioParticipant()) {
      return ParticipantOptionState.DISABLED;
    } else if (participant.isMatchesWith(selfParticipant)) {
      return ParticipantOptionState.DISABLED;
    } else if (participant.isEventCreator()) {
      return ParticipantOptionState.DISABLED;
    } else {
      return ParticipantOptionState.ENABLED;
    }
  }

  @Override
  public ParticipantOptionState getSpeakerOptionState(ParticipantAggregator participant) {
    // The speaker toggle follows exactly the same rules as the moderator toggle.
    return getModeratorOptionState(participant);
  }

  @Override
  public CallButtonState getCallButtonState(ParticipantAggregator participant) {
    // HIDDEN unless outgoing calls are allowed, the participant is still in the model and has a
    // phone, the conference is audio and the user may invite.
    DomainDTO domainInfo = Locator.locate(Api.class).getDomainInfo();
    SessionModel model = sessionController.getModel();
    ParticipantAggregator actualParticipant = findActualParticipant(participant);
    // The phone is taken from the passed participant, while the dialing states below are taken
    // from the live copy.
    if (domainInfo == null || domainInfo.mOutgoingCallAvailable == null || (!domainInfo.mOutgoingCallAvailable) ||
        actualParticipant == null ||
        Strings.isNullOrEmpty(participant.getPhone()) ||
        model == null || !model.getConference().isAudioConference() ||
        !model.userHasPermission(su.nornetia.meeting.soap.media.dto.ConferencePermissionType.Value.INVITING_PARTICIPANTS)) {
      return CallButtonState.HIDDEN;
    }
    // Later checks are reached only when earlier ones fail, so a participant who is connected
    // shows IN_CALL even if a dialing flag is still set.
    if (actualParticipant.isConnectedToAudio()) {
      return CallButtonState.IN_CALL;
    }
    if (actualParticipant.isDialing()) {
      // CallParticipantsTask sets the dialing flag before its request, so the button moves to
      // CALLING_NOW as soon as a call starts.
      return CallButtonState.CALLING_NOW;
    }
    if (actualParticipant.isWaitingForRedial()) {
      return CallButtonState.REDIAL;
    }
    return CallButtonState.CAN_CALL_NOW;
  }

  private ParticipantAggregator findActualParticipant(ParticipantAggregator participant) {
    // Resolves a participant held by a fragment to the object the model holds now, matched by id.
    // Returns null when there is no model or the participant has left, and callers treat null as a
    // reason to do nothing or to fall back.
    SessionModel model = sessionController.getModel();
    ParticipantAggregator actualParticipant = null;
    if (model != null) {
      actualParticipant = model.findParticipantById(participant.getId());
    }
    return actualParticipant;
  }

  @Override
  public ParticipantOptionState getStreamTypeOptionState(ParticipantAggregator participant) {
    // Decides how the audio and video stream toggles are shown; unlike the role toggles, audio
    // participants are not excluded here.
    SessionModel model = sessionController.getModel();
    if ((model == null)) {
      return ParticipantOptionState.HIDDEN;
    }
    ParticipantAggregator selfParticipant = model.getUserParticipant();
    participant = model.findParticipantById(participant.getId());

    if (participant == null) {
      return ParticipantOptionState.HIDDEN;
    }
    // streamLimited is true only when mAllowChangeMediaState is present and true; a missing
    // permissions object or a null flag counts as false.
    boolean streamLimited = model.getPermissions() != null && model.getPermissions().mAllowChangeMediaState != null &&
        model.getPermissions().mAllowChangeMediaState;
    if (!selfParticipant.isModerator()) {
      return ParticipantOptionState.HIDDEN;
    } else if (participant.isMatchesWith(selfParticipant)) {
      return ParticipantOptionState.DISABLED;
    } else if (participant.isEventCreator()) {
      return ParticipantOptionState.DISABLED;
    } else if (!streamLimited && !participant.isModerator() && !participant.isSpeaker()) {
      return ParticipantOptionState.DISABLED;
    } else {
      return ParticipantOptionState.ENABLED;
    }
  }

  @Override
  public ParticipantOptionState getCustomPermissionsOptionState(ParticipantAggregator participant) {
    // Same order of checks as getModeratorOptionState, except that audio participants are HIDDEN
    // rather than DISABLED, because custom permissions do not apply to them.
    SessionModel model = sessionController.getModel();
    ParticipantOptionState result;
    if (model == null) {
      result = ParticipantOptionState.HIDDEN;
    } else {
      ParticipantAggregator selfParticipant = model.getUserParticipant();
      participant = model.findParticipantById(participant.getId());
      if (participant == null) {
        result = ParticipantOptionState.HIDDEN;
      } else if (!selfParticipant.isModerator()) {
        result = ParticipantOptionState.HIDDEN;
      } else if (participant.isAudioParticipant()) {
        result = ParticipantOptionState.HIDDEN;
      } else if (participant.isMatchesWith(selfParticipant)) {
        result = ParticipantOptionState.DISABLED;
      } else if (participant.isEventCreator()) {
        result = ParticipantOptionState.DISABLED;
      } else {
        result = ParticipantOptionState.ENABLED;
      }
    }
    return result;
  }

  @Override
  public void onCustomPermissionSet(ParticipantAggregator participant,
      su.nornetia.meeting.soap.newMobileApp.dto.ConferencePermissionType.Value permission, boolean checked) {
    // The new value is stored in the live copy first, so isCustomPermissionSet reflects it at
    // once, then the whole custom permission map is sent.
    participant = findActualParticipant(participant);
    if (participant != null) {
      // The fragment's permission value is converted to the conference type by ordinal before it
      // is stored as a map key.
      participant.setCustomPermission(createPermission(permission).mValue, checked);
      updateParticipant(participant);
    }
  }

  /**
   * Sends one participant's custom permissions and media state to the service on a background
   * thread. Roles are not part of this request. The participant object is read inside
   * doInBackground, so it is read when the task runs, not when it is queued.
   */
  private void updateParticipant(final ParticipantAggregator aggregator) {
    new AsyncTask<ParticipantAggregator, Void, Void>() {
      @Override
      protected Void doInBackground(ParticipantAggregator... params) {
        ParticipantAggregator participant = params[0];
        final MobileUpdateParticipantsSettingsDTO settings = new MobileUpdateParticipantsSettingsDTO();
        ConferenceSessionParticipantId sessionParticipantId = new ConferenceSessionParticipantId();
        sessionParticipantId.mId = participant.getId();
        settings.mSessionParticipantId = sessionParticipantId;
        settings.mCustomPermissions = participant.getCustomPermissions();
        if (participant.getMediaState() != null) {
          settings.mCustomMediaState = new MediaState();
          // The media state of the participant and the one the request expects are different
          // classes; copying through saveToString and loadFromString converts one to the other.
          // With no media state set, none is sent.
          settings.mCustomMediaState.loadFromString(participant.getMediaState().saveToString());
        }
        final SetParticipantSettings participantSettings = new SetParticipantSettings(settings);
        try {
          final ConferenceWebServiceSoapBinding service = Locator.locate(Api.class).getConferenceService();

          // When the enableSosm resource flag is on, an extra header and the cookie header are set
          // on the service before the call.
          if (Locator.locate(Application.class).getResources().getBoolean(R.bool.enableSosm)) {
            service.setSosmHeaderContent(SosmDataBuilder.getHeaderForSetParticipantPermissions(sessionParticipantId.mId, participant.getCustomPermissions()));
            service.setCookieHeader();
          }

          // If this fails, the task ends with nothing further; the local model keeps the value
          // that was set before the task started.
          service.setParticipantSettings(participantSettings);
        } catch (ApiException e) {
        } catch (InterruptedException e) {
        }
        return null;
      }
    }.execute(aggregator);
  }

  private ConferencePermissionType createPermission(final su.nornetia.meeting.soap.newMobileApp.dto.ConferencePermissionType.Value permission) {
    // Maps one permission enum to the other by position, so both enums must list their values in
    // the same order, and the conference enum must have at least as many values, or values() is
    // indexed out of range.
    return new ConferencePermissionType(ConferencePermissionType.Value.values()[permission.ordinal()]);
  }

  @Override
  public boolean isCustomPermissionSet(ParticipantAggregator participant,
      su.nornetia.meeting.soap.newMobileApp.dto.ConferencePermissionType.Value permission) {
    // An explicit entry in the participant's custom map wins; with no entry, the role defaults
    // decide. For example a speaker with no BOARD_DRAWING entry is checked, because
    // SPEAKER_PERMISSIONS contains it, while an explicit false entry unchecks it.
    participant = findActualParticipant(participant);
    final boolean checked;
    if (participant != null && participant.getCustomPermissions() != null
        && participant.getCustomPermissions().containsKey(createPermission(permission))) {
      Boolean cur = participant.getCustomPermissions().get(createPermission(permission));
      // A key that maps to null is treated as unchecked.
      checked = cur != null && cur;
    } else {
      if (participant != null) {
        List<ConferencePermissionType> defaultPermissions = getDefaultPermissions(participant);
        checked = defaultPermissions.contains(createPermission(permission));
      } else {
        // A participant no longer in the model shows every permission unchecked.
        checked = false;
      }
    }
    return checked;
  }

  private List<ConferencePermissionType> getDefaultPermissions(ParticipantAggregator participant) {
    // Builds a fresh list on each call as the union of the conference-wide attendee permissions
    // and the role lists, so the static lists are never changed.
    List<ConferencePermissionType> defaultPermissions = new ArrayList<ConferencePermissionType>();
    // Дефолтные права
    SessionModel sessionModel = sessionController.getModel();
    if (sessionModel != null && sessionModel.getPermissions() != null && sessionModel.getPermissions().mAttendeePermissions != null) {
      defaultPermissions.addAll(sessionModel.getPermissions().mAttendeePermissions);
    }

    // дефолтные права ведущего
    if (participant.hasRole(ConferenceRoleType.Value.SPEAKER)) {
      defaultPermissions.addAll(SPEAKER_PERMISSIONS);
    }
    // дефолтные права модератора
    if (participant.hasRole(ConferenceRoleType.Value.MODERATOR)) {
      defaultPermissions.addAll(MODERATOR_PERMISSIONS);
    }
    return defaultPermissions;
  }

  @Override
  public void onVideoStreamEnabled(ParticipantAggregator participant, boolean checked) {
    // All stream changes go to the live copy; a participant who has left is ignored.
    participant = findActualParticipant(participant);
    if (participant == null) {
      return;
    }
    // A missing media state is stored as NONE before the switch, so the switch below always has a
    // value to test.
    if (participant.getMediaState() == null) {
      participant.setMediaState(su.nornetia.meeting.soap.media.dto.MediaState.Value.NONE);
    }

    // Each case changes only the video part and keeps the audio part, and sends a request only
    // when the state actually changes; for example AUDIO with checked true becomes AUDIO_VIDEO and
    // is sent, while VIDEO with checked true does nothing.
    switch (participant.getMediaState().mValue) {
      case NONE: {
        if (checked) {
          participant.setMediaState(su.nornetia.meeting.soap.media.dto.MediaState.Value.VIDEO);
          updateParticipant(participant);
        }
        break;
      }
      case AUDIO: {
        if (checked) {
          participant.setMediaState(su.nornetia.meeting.soap.media.dto.MediaState.Value.AUDIO_VIDEO);
          updateParticipant(participant);
        }
        break;
      }
      case VIDEO: {
        if (!checked) {
          participant.setMediaState(su.nornetia.meeting.soap.media.dto.MediaState.Value.NONE);
          updateParticipant(participant);
        }
        break;
      }
      case AUDIO_VIDEO: {
        if (!checked) {
          participant.setMediaState(su.nornetia.meeting.soap.media.dto.MediaState.Value.AUDIO);
          updateParticipant(participant);
        }
        break;
      }
      default:
        break;
    }

  }

  @Override
  public void onAudioStreamEnabled(ParticipantAggregator participant, boolean checked) {
    participant = findActualParticipant(participant);
    if (participant == null) {
      return;
    }
    if (participant.getMediaState() == null) {
      participant.setMediaState(su.nornetia.meeting.soap.media.dto.MediaState.Value.NONE);
    }

    // Mirror of onVideoStreamEnabled for the audio part: VIDEO with checked true becomes
    // AUDIO_VIDEO, AUDIO_VIDEO with checked false becomes VIDEO, and a request is sent only when
    // the state changes.
    switch (participant.getMediaState().mValue) {
      case NONE: {
        if (checked) {
          participant.setMediaState(su.nornetia.meeting.soap.media.dto.MediaState.Value.AUDIO);
          updateParticipant(participant);
        }
        break;
      }
      case AUDIO: {
        if (!checked) {
          participant.setMediaState(su.nornetia.meeting.soap.media.dto.MediaState.Value.NONE);
          updateParticipant(participant);
        }
        break;
      }
      case VIDEO: {
        if (checked) {
          participant.setMediaState(su.nornetia.meeting.soap.media.dto.MediaState.Value.AUDIO_VIDEO);
          updateParticipant(participant);
        }
        break;
      }
      case AUDIO_VIDEO: {
        if (!checked) {
          participant.setMediaState(su.nornetia.meeting.soap.media.dto.MediaState.Value.VIDEO);
          updateParticipant(participant);
        }
        break;
      }
      default:
        break;
    }
  }


  @Override
  public boolean isAudioStreamEnabled(ParticipantAggregator participant) {
    // The participant's own media state is used when it has one; otherwise the conference-wide
    // attendee media state is used.
    participant = findActualParticipant(participant);
    if (participant != null && participant.getMediaState() != null) {
      final su.nornetia.meeting.soap.media.dto.MediaState mediaState = participant.getMediaState();
      return mediaState.mValue == su.nornetia.meeting.soap.media.dto.MediaState.Value.AUDIO_VIDEO
          || mediaState.mValue == su.nornetia.meeting.soap.media.dto.MediaState.Value.AUDIO;
    } else {
      final SessionModel model = sessionController.getModel();
      // The fallback reads mAttendeeMediaState without a null check, so when permissions are
      // present that state must be set.
      return model != null && model.getPermissions() != null &&
          (model.getPermissions().mAttendeeMediaState.mValue == MediaState.Value.AUDIO ||
          model.getPermissions().mAttendeeMediaState.mValue == MediaState.Value.AUDIO_VIDEO);
    }
  }

  @Override
  public List<ConferenceRoleType> getRoles(ParticipantAggregator aggregator) {
    // A participant not found in the model has no roles, and the list returned then cannot be
    // changed.
    ParticipantAggregator participant = findActualParticipant(aggregator);

    if (participant != null) {
      return participant.getRoles();
    } else {
      return Collections.emptyList();
    }
  }

  @Override
  public boolean isVideoStreamEnabled(ParticipantAggregator participant) {
    // Same rule as isAudioStreamEnabled, testing the video part: VIDEO or AUDIO_VIDEO counts as
    // enabled.
    participant = findActualParticipant(participant);
    if (participant != null && participant.getMediaState() != null) {
      final su.nornetia.meeting.soap.media.dto.MediaState mediaState = participant.getMediaState();
      return mediaState.mValue == su.nornetia.meeting.soap.media.dto.MediaState.Value.AUDIO_VIDEO
          || mediaState.mValue == su.nornetia.meeting.soap.media.dto.MediaState.Value.VIDEO;
    } else {
      final SessionModel model = sessionController.getModel();
      return model != null && model.getPermissions() != null &&
          (model.getPermissions().mAttendeeMediaState.mValue == MediaState.Value.VIDEO ||
          model.getPermissions().mAttendeeMediaState.mValue == MediaState.Value.AUDIO_VIDEO);
    }
  }

  @Override
  public void onAddNoteContact(MobileContactDTO contactDTO) {
  }

  @Override
  public ParticipantAggregator updateParticipantInfo(ParticipantAggregator participant) {
    // Runs on the caller's thread and blocks it for the service call, which is made only when the
    // user is a moderator.
    try {
      ConferenceSessionParticipantId participantId = new ConferenceSessionParticipantId();
      participantId.mId = participant.getId();
      ParticipantAggregator actual = findActualParticipant(participant);
      SessionModel model = sessionController.getModel();
      final boolean isModerator = model != null && model.getUserParticipant().hasRole(ConferenceRoleType.Value.MODERATOR);
      if (isModerator) {
        ConferenceWebServiceSoapBinding conferenceService = Locator.locate(Api.class).getConferenceService();
        // The settings replace those on the live copy; when the participant has left, the result
        // is fetched but not stored.
        MobileParticipantsSettingsDTO participantSettings = conferenceService.getParticipantSettings(
            new GetParticipantSettings(participantId)).mReturn;
        if (actual != null) {
          actual.setParticipantSettings(participantSettings);
        }
      }
      if (actual != null) {
        // The live copy is returned when there is one. After an ApiException or
        // InterruptedException, control goes past this line to return the passed participant, even
        // if a live copy exists.
        return actual;
      }
    } catch (ApiException e) {
    } catch (InterruptedException e) {
    }
    return participant;
  }

  @Override
  public void onDeleteParticipant(ParticipantAggregator participant) {
    SessionModel model = sessionController.getModel();
    if (model == null) {
      return;
    }
    // Only the id of the passed object is used, so a stale object from a card still removes the
    // right participant.
    model.edit().removeParticipants(Collections.singletonList(participant.getId()));
  }

  /**
   * Turns one role on or off on the live copy without any request; it applies the change before a
   * request and undoes it after a failure. Does nothing when there is no model or the participant
   * has left.
   */
  private void flipRoleToParticipant(ParticipantAggregator participant, ConferenceRoleType.Value newRole, boolean flip) {
    SessionModel model = sessionController.getModel();
    if (model == null) {
      return;
    }

    final ParticipantAggregator actualParticipant = model.findParticipantById(participant.getId());
    if (actualParticipant != null) {
      actualParticipant.enableRole(newRole, flip);
    }
  }

  @Override
  public void onSetModerator(final ParticipantAggregator participant, final boolean setModerator) {
    // The role is set locally before the request, so the card shows the new state while the
    // request runs.
    flipRoleToParticipant(participant, ConferenceRoleType.Value.MODERATOR, setModerator);
    final ParticipantAggregator liveParticipant = findActualParticipant(participant);
    // When the participant has left, the speaker flag of the passed object is used instead.
    final boolean isSpeaker = (liveParticipant != null ? liveParticipant : participant).isSpeaker();
    new AsyncTask<Void, Void, Throwable>() {
      @Override
      protected Throwable doInBackground(Void... params) {
        ConferenceSessionParticipantId sessionParticipantId = new ConferenceSessionParticipantId();
        sessionParticipantId.mId = participant.getId();
        final MobileUpdateParticipantsSettingsDTO settings = new MobileUpdateParticipantsSettingsDTO();
        settings.mSessionParticipantId = sessionParticipantId;
        // Both roles are sent in one request, so the speaker value goes along too. It is read from
        // the model's live copy before the task starts.
        settings.mRoles.put(new ConferenceRoleType(ConferenceRoleType.Value.MODERATOR), setModerator);
        settings.mRoles.put(new ConferenceRoleType(ConferenceRoleType.Value.SPEAKER), isSpeaker);
        final SetParticipantSettings participantSettings = new SetParticipantSettings(settings);
        try {
          final ConferenceWebServiceSoapBinding service = Locator.locate(Api.class).getConferenceService();

          if (Locator.locate(Application.class).getResources().getBoolean(R.bool.enableSosm)) {
            // The SOSM header describes only the moderator change, while the request body carries
            // both roles.
            service.setSosmHeaderContent(SosmDataBuilder.getHeaderForSetModerators(sessionParticipantId.mId, setModerator));
            service.setCookieHeader();
          }

          service.setParticipantSettings(participantSettings);
        } catch (ApiException e) {
          // The exception is returned rather than dropped, so onPostExecute can tell a failure
          // apart from success, which returns null.
          return e;
        } catch (InterruptedException e) {
          return e;
        }
        return null;
      }

      @Override
      protected void onPostExecute(Throwable error) {
        super.onPostExecute(error);
        if (error != null) {
          // onPostExecute runs on the main thread, where it undoes the local change by flipping
          // the role back to its earlier value.
          flipRoleToParticipant(participant, ConferenceRoleType.Value.MODERATOR, !setModerator);
        }
      }
    }.execute();
  }

  @Override
  public void onSetSpeaker(final ParticipantAggregator participant, final boolean setSpeaker) {
    // Same optimistic set-and-revert flow as onSetModerator, with the roles reversed.
    flipRoleToParticipant(participant, ConferenceRoleType.Value.SPEAKER, setSpeaker);
    new AsyncTask<Void, Void, Throwable>() {
      @Override
      protected Throwable doInBackground(Void... params) {
        ConferenceSessionParticipantId sessionParticipantId = new ConferenceSessionParticipantId();
        sessionParticipantId.mId = participant.getId();
        final MobileUpdateParticipantsSettingsDTO settings = new MobileUpdateParticipantsSettingsDTO();
        settings.mSessionParticipantId = sessionParticipantId;
        // The moderator flag is read from the passed object when the task runs.
        settings.mRoles.put(new ConferenceRoleType(ConferenceRoleType.Value.MODERATOR), participant.isModerator());
        settings.mRoles.put(new ConferenceRoleType(ConferenceRoleType.Value.SPEAKER), setSpeaker);
        final SetParticipantSettings participantSettings = new SetParticipantSettings(settings);
        try {
          final ConferenceWebServiceSoapBinding service = Locator.locate(Api.class).getConferenceService();

          if (Locator.locate(Application.class).getResources().getBoolean(R.bool.enableSosm)) {
            service.setSosmHeaderContent(SosmDataBuilder.getHeaderForSetSpeakers(sessionParticipantId.mId, setSpeaker));
            service.setCookieHeader();
          }

          service.setParticipantSettings(participantSettings);
        } catch (ApiException e) {
          return e;
        } catch (InterruptedException e) {
          return e;
        }
        return null;
      }

      @Override
      protected void onPostExecute(Throwable error) {
        super.onPostExecute(error);
        if (error != null) {
          flipRoleToParticipant(participant, ConferenceRoleType.Value.SPEAKER, !setSpeaker);
        }
      }
    }.execute();
  }

  @Override
  public void switchOffHand(final ParticipantAggregator participant) {
    boolean ownHand;
    SessionModel model = sessionController.getModel();
    // The hand belongs to the user when its id matches the current participant; a null id or no
    // model means another participant's hand.
    ownHand = model != null && participant.getId() != null && model.isCurrentParticipantId(participant.getId());

    new AsyncTask<Boolean, Void, Void>() {
      @Override
      protected Void doInBackground(Boolean... params) {
        ConferenceSessionParticipantId sessionParticipantId = new ConferenceSessionParticipantId();
        sessionParticipantId.mId = participant.getId();
        try {
          final ConferenceWebServiceSoapBinding service = Locator.locate(Api.class).getConferenceService();
          if (Locator.locate(Application.class).getResources().getBoolean(R.bool.enableSosm)) {
            // The header always states hand down, because this method only lowers hands.
            service.setSosmHeaderContent(SosmDataBuilder.getHeaderForHandUp(false));
            service.setCookieHeader();
          }

          // The user lowers their own hand with doHandUp; lowering someone else's goes through
          // doHandUpAsModerator with that participant's id.
          if (params[0]) {
            service.doHandUp(new DoHandUp(false));
          } else {
            service.doHandUpAsModerator(new DoHandUpAsModerator(sessionParticipantId, false));
          }
        } catch (ApiException e) {
        } catch (InterruptedException e) {
        }
        return null;
      }
    }.execute(ownHand);
  }

  @Override
  public void onSendSmsNotificationEnabled(final ParticipantAggregator participant, final boolean enabled) {
    // Sends only the SMS notification flag for the participant, with no SOSM header and no local
    // model change.
    new AsyncTask<Void, Void, Void>() {
      @Override
      protected Void doInBackground(Void... params) {
        ConferenceSessionParticipantId sessionParticipantId = new ConferenceSessionParticipantId();
        sessionParticipantId.mId = participant.getId();
        final MobileUpdateParticipantsSettingsDTO settings = new MobileUpdateParticipantsSettingsDTO();
        settings.mSessionParticipantId = sessionParticipantId;
        settings.mNotifyBySms = enabled;
        final SetParticipantSettings participantSettings = new SetParticipantSettings(settings);
        try {
          final ConferenceWebServiceSoapBinding service = Locator.locate(Api.class).getConferenceService();
          service.setParticipantSettings(participantSettings);
        } catch (ApiException e) {
        } catch (InterruptedException e) {
        }

        return null;
      }
    }.execute();
  }

  @Override
  public void onCallEnabled(final ParticipantAggregator participant, final boolean checked) {
    // Only a checked request in the CAN_CALL_NOW state starts a call, and that state requires the
    // participant to be in the model, so the task gets a non-null live copy; unchecking does
    // nothing.
    if (checked && getCallButtonState(participant) == CallButtonState.CAN_CALL_NOW) {
      new CallParticipantsTask(findActualParticipant(participant)).execute();
    }
  }

  /**
   * Calls one participant through the mobile app service. Being a static nested class, it holds no
   * reference to the activity and works on the participant object it was given.
   */
  private static class CallParticipantsTask extends AsyncTask<ParticipantAggregator, Void, Throwable> {
    private final ParticipantAggregator m_Participant;
    private final SessionController m_SessionController = Locator.locate(SessionController.class);

    private CallParticipantsTask(ParticipantAggregator participant) {
      m_Participant = participant;
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      // The dialing flag is set on the main thread before the request, and a model change is fired
      // so the card can show CALLING_NOW.
      m_Participant.setDialing(true);
      m_SessionController.fireModelChanged(4);
    }

    @Override
    protected Throwable doInBackground(ParticipantAggregator... params) {
      try {
        final su.nornetia.meeting.soap.newMobileApp.dto.ConferenceSessionParticipantId participantId =
            new su.nornetia.meeting.soap.newMobileApp.dto.ConferenceSessionParticipantId();
        participantId.mId = m_Participant.getId();
        // The service takes a list, so the single participant is wrapped in a one-element list.
        final List<su.nornetia.meeting.soap.newMobileApp.dto.ConferenceSessionParticipantId> participants = Collections.singletonList(participantId);
        Locator.locate(Api.class).getNewMobileAppService().callParticipants(new CallParticipants(participants));
        return null;
      } catch (ApiException e) {
        return e;
      } catch (InterruptedException e) {
        return e;
      }
    }

    @Override
    protected void onPostExecute(Throwable throwable) {
      super.onPostExecute(throwable);
      if (throwable != null) {
        m_Participant.setDialing(false);
        // On failure the dialing flag is cleared and the change fired again; on success the flag
        // stays set here.
        m_SessionController.fireModelChanged(4);
      }
    }
  }

  @Override
  public boolean canBeRemovedFromSession(ParticipantAggregator aggregator) {
    SessionModel model = sessionController.getModel();
    // The user must be a moderator, and may not remove the event creator or themselves.
    return (model != null) && model.getUserParticipant().hasRole(ConferenceRoleType.Value.MODERATOR) &&
        !aggregator.isEventCreator() && !model.isCurrentParticipantId(aggregator.getId());
  }

  @Override
  public void onModelChanged(SessionModel aModel, int changeMask) {
    final Fragment topFragment = getTopFragment();
    // 0x24 has the bits 0x20 and 0x04, so the card refreshes on either bit; a mask of 4, as
    // CallParticipantsTask passes to fireModelChanged, has a bit in common with 0x24 but not with
    // 0x20.
    if (topFragment instanceof ParticipantCardFragment && (changeMask & 0x24) > 0) {
      final ParticipantCardFragment fragment = (ParticipantCardFragment) topFragment;
      fragment.updateButtons();
    }
    // The permissions screen refreshes only on the 0x20 bit.
    if (topFragment instanceof ConferencePermissionsFragment && (changeMask & 0x20) > 0) {
      ((ConferencePermissionsFragment) topFragment).update();
    }
  }

  @Override
  public su.nornetia.meeting.soap.newMobileApp.dto.MediaState.Value getConferenceMediaState() {
    final SessionModel model = sessionController.getModel();
    if (model == null || model.getPermissions() == null) {
      // Without a model or permissions, NONE is shown as the conference media state.
      return su.nornetia.meeting.soap.newMobileApp.dto.MediaState.Value.NONE;
    }
    // Converts between the two MediaState enums by position, so both must list their values in the
    // same order.
    final int mediaStateIdx = model.getPermissions().mAttendeeMediaState.mValue.ordinal();
    return su.nornetia.meeting.soap.newMobileApp.dto.MediaState.Value.values()[mediaStateIdx];
  }

  @Override
  public void setConferenceMediaState(su.nornetia.meeting.soap.newMobileApp.dto.MediaState.Value mediaState) {
    // The ordinal is read before the model check, so mediaState must not be null even when there
    // is no model.
    final int mediaStateIdx = mediaState.ordinal();
    final SessionModel model = sessionController.getModel();

    if (model == null || model.getPermissions() == null) {
      return;
    }

    final MediaState.Value newStateValue;
    newStateValue = MediaState.Value.values()[mediaStateIdx];
    // The value is changed in place on the model's permissions object, and the whole object is
    // sent only when the value actually changes.
    if (model.getPermissions().mAttendeeMediaState.mValue != newStateValue) {
      model.getPermissions().mAttendeeMediaState.mValue = newStateValue;
      new ChangeAttendeeRulesTask().execute(model.getPermissions());
    }

  }

  @Override
  public boolean isConferenceCustomPermissionEnabled(su.nornetia.meeting.soap.newMobileApp.dto.ConferencePermissionType.Value permissionType) {
    final int mediaStateIdx = permissionType.ordinal();
    final SessionModel model = sessionController.getModel();
    if (model == null || model.getPermissions() == null) {
      return false;
    }

    // Matches by ordinal across the two permission enums, so the same ordering rule as
    // createPermission applies.
    for (ConferencePermissionType type : model.getPermissions().mAttendeePermissions) {
      if (type.mValue.ordinal() == mediaStateIdx) {
        return true;
      }
    }
    return false;
  }

  @Override
  public void setConferenceCustomPermission(su.nornetia.meeting.soap.newMobileApp.dto.ConferencePermissionType.Value permission, boolean enabled) {
    final int permissionIdx = permission.ordinal();
    final SessionModel model = sessionController.getModel();

    if ((model == null) || (model.getPermissions() == null)) {
      return;
    }
    List<su.nornetia.meeting.soap.conference.dto.ConferencePermissionType> attendeePermissions;
    attendeePermissions = model.getPermissions().mAttendeePermissions;
    boolean permissionsChanged = false;

    // Every matching entry is removed, not just the first, so duplicates in the list are cleared
    // too.
    Iterator<ConferencePermissionType> iterator = attendeePermissions.iterator();
    while (iterator.hasNext()) {
      if (iterator.next().mValue.ordinal() == permissionIdx) {
        iterator.remove();
        permissionsChanged = true;
      }
    }
    // Enabling always counts as a change: a permission already present is removed and added again,
    // and the request is sent anyway. Disabling a permission that is absent sends nothing.
    if (enabled) {
      permissionsChanged = true;
      attendeePermissions.add(new ConferencePermissionType(ConferencePermissionType.Value.values()[permissionIdx]));
    }
    if (permissionsChanged) {
      // The list was changed in place, so the permissions object sent is the model's own, holding
      // the new list.
      new ChangeAttendeeRulesTask().execute(model.getPermissions());
    }
  }

  @Override
  public boolean isCanSetConferenceMediaState() {
    final SessionModel model = sessionController.getModel();
    // Any conference type except webinar allows the media state to be set; getConference must not
    // return null when a model exists.
    return model != null && (model.getConference().getType() != ConferenceType.Value.WEBINAR);
  }

  @Override
  public void commitPermissionsChanges() {
    // nothing
  }

  @Override
  public void cancelPermissionsChanges() {
    // nothing
  }

  @Override
  public void onSessionStateChanged(SessionController aController, Object aEvent) {
  }

  /**
   * Sends the conference-wide attendee permissions and media state in one request. It is given the
   * model's own permissions object, so it reads whatever that object holds when the task runs.
   */
  private static class ChangeAttendeeRulesTask extends AsyncTask<MobileAttendeePermissionsDTO, Void, Void> {

    @Override
    protected Void doInBackground(MobileAttendeePermissionsDTO... params) {
      final SetCurrentConferenceAttendeePermissions attendeePermissions = new SetCurrentConferenceAttendeePermissions();
      attendeePermissions.mAttendeePermissions = params[0];
      try {
        final ConferenceWebServiceSoapBinding service = Locator.locate(Api.class).getConferenceService();
        if (Locator.locate(Application.class).getResources().getBoolean(R.bool.enableSosm)) {
          service.setSosmHeaderContent(SosmDataBuilder.getHeaderForSetAllParticipantsPermissions(params[0].mAttendeePermissions));
          service.setCookieHeader();
        }
        // After an ApiException or InterruptedException the task just ends; the model keeps the
        // values already set.
        service.setCurrentConferenceAttendeePermissions(attendeePermissions);
      } catch (ApiException e) {
      } catch (InterruptedException e) {
      }
      return null;
    }
  }
}
