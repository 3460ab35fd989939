/*
 * Runs the conference and room create-or-edit screens as a card activity, and one ConferenceModel
 * here drives all of its fragments. Edit fragments register through the attach and detach
 * callbacks, read the model with loadModel and hand back a new one through commitModel. The
 * participant card, contact search and permissions fragments call the host methods below, which
 * find the matching participant DTO inside the model with ParticipantAggregator.isMatchesWith and
 * change it in place. Most changes end in notifyModelChanged, which pushes the model back to each
 * registered fragment. Roles, media state and permissions use a participant's own explicit values
 * first, then role-based and conference-wide attendee defaults.
 */
package su.nornetia.meeting.ui.fragment.conference.editing;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import su.nornetia.meeting.R;
import su.nornetia.meeting.api.Api;
import su.nornetia.meeting.soap.ParticipantAggregator;
import su.nornetia.meeting.soap.conference.dto.ConferenceRoleType;
import su.nornetia.meeting.soap.conference.dto.MobileConferenceSessionInfoDTO;
import su.nornetia.meeting.soap.contact.dto.MobileContactDTO;
import su.nornetia.meeting.soap.login.dto.DomainDTO;
import su.nornetia.meeting.soap.login.dto.ProfileDTO;
import su.nornetia.meeting.soap.newMobileApp.dto.AbstractParticipantDTO;
import su.nornetia.meeting.soap.newMobileApp.dto.ConferenceParticipantDTO;
import su.nornetia.meeting.soap.newMobileApp.dto.ConferencePermissionType;
import su.nornetia.meeting.soap.newMobileApp.dto.ConferenceTemplateAudioTranslationType;
import su.nornetia.meeting.soap.newMobileApp.dto.ConferenceTemplateDTO;
import su.nornetia.meeting.soap.newMobileApp.dto.ConferenceType;
import su.nornetia.meeting.soap.newMobileApp.dto.MediaState;
import su.nornetia.meeting.ui.CardActivity;
import su.nornetia.meeting.ui.fragment.ParticipantsSearchFragment;
import su.nornetia.meeting.util.Locator;
import su.nornetia.meeting.util.Strings;
import su.nornetia.meeting.util.VVoIPAddressValidationUtils;

public class ConferenceCreateOrEditActivity extends CardActivity implements
    BaseConferenceEditFragment.Interface,
    ParticipantCardFragment.HostInterface,
    ParticipantsSearchFragment.Interface,
    ConferencePermissionsFragment.Interface {
  /**
   * Intent and saved-state keys: EXTRA_TYPE is compared with EXTRA_TYPE_ROOM to pick a room,
   * EXTRA_TIME is read only for a new conference, EXTRA_DTO carries an existing session, and
   * EXTRA_MODEL is the key under which the model survives recreation.
   */
  public static final String EXTRA_TYPE = "extra_type";
  public static final String EXTRA_TYPE_ROOM = "extra_type_room";
  public static final String EXTRA_TIME = "extra_time";
  public static final String EXTRA_DTO = "extra_dto";
  public static final String EXTRA_MODEL = "extra_model";
  /**
   * Read with a default of true, so a launch that omits this extra sets the first fragment to
   * fast-create mode.
   */
  public static final String EXTRA_IS_FAST_CREATE = "extra_is_fast_create";

  /**
   * Permissions a moderator has by default; getDefaultPermissions adds them on top of the
   * conference-wide attendee rules when the participant holds the MODERATOR role.
   */
  public static final List<ConferencePermissionType> MODERATOR_PERMISSIONS = Collections.unmodifiableList(new ArrayList<ConferencePermissionType>(Arrays.asList(
      new ConferencePermissionType(ConferencePermissionType.Value.RECORD_ACCESS),
      new ConferencePermissionType(ConferencePermissionType.Value.UPLOAD_DOCUMENT),
      new ConferencePermissionType(ConferencePermissionType.Value.BOARD_DRAWING),
      new ConferencePermissionType(ConferencePermissionType.Value.POLLING_CREATION),
      new ConferencePermissionType(ConferencePermissionType.Value.INVITING_PARTICIPANTS),
      new ConferencePermissionType(ConferencePermissionType.Value.MODERATOR_OTHER),
      new ConferencePermissionType(ConferencePermissionType.Value.SEND_REQUEST_REMOTE_ACCESS),
      new ConferencePermissionType(ConferencePermissionType.Value.DEMONSTRATE_DOCUMENTS),
      new ConferencePermissionType(ConferencePermissionType.Value.DOWNLOAD_DOCUMENTS),
      new ConferencePermissionType(ConferencePermissionType.Value.DOWNLOAD_RECORD)
  )));
  /**
   * Permissions a speaker has by default, added like the moderator list; a participant holding
   * both roles gets both lists, and any duplicates do no harm because callers only test
   * contains().
   */
  public static final List<ConferencePermissionType> SPEAKER_PERMISSIONS = Collections.unmodifiableList(new ArrayList<ConferencePermissionType>(Arrays.asList(
      new ConferencePermissionType(ConferencePermissionType.Value.SPEAKER_OTHER),
      new ConferencePermissionType(ConferencePermissionType.Value.UPLOAD_DOCUMENT),
      new ConferencePermissionType(ConferencePermissionType.Value.BOARD_DRAWING),
      new ConferencePermissionType(ConferencePermissionType.Value.POLLING_CREATION),
      new ConferencePermissionType(ConferencePermissionType.Value.DEMONSTRATE_DOCUMENTS)
  )));

  /**
   * Edit fragments that are currently attached; each one receives the model on every
   * notifyModelChanged, and detaching removes it so it is no longer called.
   */
  private List<BaseConferenceEditFragment> attachedFragments = new ArrayList<BaseConferenceEditFragment>();
  /**
   * Shared model edited by all participant and permission callbacks; it stays null until a
   * fragment commits one or it is restored from saved state, and many methods below dereference it
   * without a check, so they expect it to be set by then.
   */
  private ConferenceModel model;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Restored before super.onCreate, so the model is already in place when the base activity runs
    // its own creation.
    if (savedInstanceState != null)
      model = (ConferenceModel) savedInstanceState.getSerializable(EXTRA_MODEL);

    super.onCreate(savedInstanceState);
    setIcon(R.drawable.ic_conference_header_fg);
  }

  @Override
  protected Fragment onCreateInitialFragment() {
    // A null EXTRA_DTO means creating something new, and isRoom then chooses between a conference
    // and a room; the initial fragment is never read-only.
    ConferenceCreateOrEditFragment createFragment = createFragmentForCreateOrEdit((MobileConferenceSessionInfoDTO) getIntent().getSerializableExtra(EXTRA_DTO), false, isRoom());
    createFragment.setFastCreate(getIntent().getBooleanExtra(EXTRA_IS_FAST_CREATE, true));
    return createFragment;
  }

  private boolean isRoom() {
    return EXTRA_TYPE_ROOM.equals(getIntent().getStringExtra(EXTRA_TYPE));
  }

  /**
   * Picks the factory method: with no dto it creates a new conference (with the EXTRA_TIME value)
   * or a new room, and with a dto it edits the existing session, passing isReadOnly through;
   * isRoom is ignored when a dto is given.
   */
  protected ConferenceCreateOrEditFragment createFragmentForCreateOrEdit(MobileConferenceSessionInfoDTO dto,
                                                                         boolean isReadOnly, boolean isRoom) {
    if (dto == null) {
      if (!isRoom)
        return ConferenceCreateOrEditFragment.createForNewConference(getIntent().getStringExtra(EXTRA_TIME));
      else
        return ConferenceCreateOrEditFragment.createForNewRoom();
    } else {
      return ConferenceCreateOrEditFragment.createForExistingConference(dto, isReadOnly);
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // A null model is simply not saved, and onCreate then leaves the field null on restore.
    if (model != null)
      outState.putSerializable(EXTRA_MODEL, model);
  }

  @Override
  public void onBaseConferenceFragmentAttached(BaseConferenceEditFragment fragment) {
    attachedFragments.add(fragment);
  }

  @Override
  public void onBaseConferenceFragmentDetached(BaseConferenceEditFragment fragment) {
    attachedFragments.remove(fragment);
  }

  @Override
  public ConferenceModel loadModel() {
    return model;
  }

  @Override
  public void commitModel(ConferenceModel model) {
    // Replaces the shared model rather than merging into it, then broadcasts it so every attached
    // fragment, including the committing one, is given the new instance.
    this.model = model;
    notifyModelChanged();
  }

  @Override
  public void onDeleteParticipant(ParticipantAggregator participant) {
    // Removes only the first participant that matches the aggregator, then notifies even when
    // nothing matched.
    for (Iterator<AbstractParticipantDTO> brokenContactIterator = model.getConferenceParticipants().iterator(); brokenContactIterator.hasNext();) {
      AbstractParticipantDTO contact = brokenContactIterator.next();
      if (participant.isMatchesWith(contact)) {
        brokenContactIterator.remove();
        break;
      }
    }
    notifyModelChanged();
  }

  @Override
  public void onSetModerator(ParticipantAggregator participant, boolean isModerator) {
    // Granting the role clears any explicit media state, so getDefaultMediaState then yields
    // AUDIO_VIDEO for this participant; revoking the role keeps whatever state was set.
    switchRole(participant, ConferenceRoleType.Value.MODERATOR, isModerator);
    AbstractParticipantDTO dto = findActualParticipant(participant);
    if (dto != null && isModerator)
      dto.mMediaState = null;
  }

  @Override
  public void onSetSpeaker(ParticipantAggregator participant, boolean speaker) {
    switchRole(participant, ConferenceRoleType.Value.SPEAKER, speaker);
    AbstractParticipantDTO dto = findActualParticipant(participant);
    if (dto != null && speaker)
      dto.mMediaState = null;
  }

  @Override
  public void onSendSmsNotificationEnabled(ParticipantAggregator participant, boolean enabled) {
    // Updates both the model DTO and the aggregator, but does not call notifyModelChanged, so
    // other fragments see the flag only after their next refresh.
    for (AbstractParticipantDTO contact : model.getConferenceParticipants()) {
      if (participant.isMatchesWith(contact)) {
        contact.mNotifyBySms = enabled;
        break;
      }
    }
    participant.setInvitedBySms(enabled);
  }

  /**
   * Same pattern as the SMS flag: the DTO and the aggregator get the dial-at-start value, and no
   * notification is sent.
   */
  @Override
  public void onCallEnabled(ParticipantAggregator aggregator, boolean enabled) {
    for (AbstractParticipantDTO contact : model.getConferenceParticipants()) {
      if (aggregator.isMatchesWith(contact)) {
        contact.mDialAtStart = enabled;
        break;
      }
    }
    aggregator.setDialAtStart(enabled);
  }

  @Override
  public ParticipantCardFragment.HostInterface.ParticipantOptionState getModeratorOptionState(ParticipantAggregator participant) {
    // With no model, or in fast-create mode, the moderator switch is not shown at all.
    if (model == null || model.isIntendedToBeFastCreated())
      return ParticipantCardFragment.HostInterface.ParticipantOptionState.HIDDEN;

    // A participant without a profile id, for example a contact added only by email or phone, can
    // always be made moderator.
    if (participant.getProfileId() == null)
      return ParticipantCardFragment.HostInterface.ParticipantOptionState.ENABLED;

    AbstractParticipantDTO actualParticipant = findActualParticipant(participant);

    final ProfileDTO myProfile = Locator.locate(Api.class).getProfileInfo();
    final boolean participantIsMe;
    // Для себя и организатора настройка недоступна
    participantIsMe = (participant.getProfileId() != null) &&
            (this.model == null ||
            myProfile == null ||
            Strings.indemnify(participant.getProfileId().mId).equals(myProfile.mId.mId) ||
            actualParticipant == null ||
            model.isOwner(actualParticipant));

    final boolean flag = !participantIsMe;
    return flag ? ParticipantCardFragment.HostInterface.ParticipantOptionState.ENABLED : ParticipantCardFragment.HostInterface.ParticipantOptionState.DISABLED;
  }

  @Override
  public ParticipantCardFragment.HostInterface.ParticipantOptionState getSpeakerOptionState(ParticipantAggregator participant) {
    // The speaker switch has no self or owner exception: it is enabled for anyone whenever the
    // model exists and is not fast-create.
    if (model == null || model.isIntendedToBeFastCreated())
      return ParticipantCardFragment.HostInterface.ParticipantOptionState.HIDDEN;
    return ParticipantCardFragment.HostInterface.ParticipantOptionState.ENABLED;
  }

  @Override
  public boolean canBeRemovedFromSession(ParticipantAggregator participant) {
    // A participant without a profile id is always removable; otherwise removal needs the current
    // profile known, a different profile id, and a participant who is not the event creator.
    if (participant.getProfileId() == null)
      return true;

    final ProfileDTO myProfile = Locator.locate(Api.class).getProfileInfo();
    return (myProfile != null &&
            !Strings.indemnify(participant.getProfileId().mId).equals(myProfile.mId.mId) &&
            !participant.isEventCreator());
  }

  @Override
  public boolean canBeInvitedBySms(ParticipantAggregator participant) {
    final Api api = Locator.locate(Api.class);
    final ProfileDTO profileDTO = api.getProfileInfo();
    final DomainDTO domainDTO = api.getDomainInfo();

    final AbstractParticipantDTO currentTemplate = findActualParticipant(participant);

    // SMS invitation needs a full model (not fast-create), domain SMS support, a phone that is
    // non-empty and not a VVoIP address, a participant who is not the owner, a known current
    // profile, and a participant who is not the current user.
    final boolean flag = (model != null) &&
            (!model.isIntendedToBeFastCreated()) &&
            (domainDTO != null) &&
            (domainDTO.mNotificationBySmsAvailable == Boolean.TRUE) &&
            !Strings.isNullOrEmpty(participant.getPhone()) &&
            !VVoIPAddressValidationUtils.isValidVVoIPAddress(participant.getPhone()) &&
            !model.isOwner(currentTemplate) && profileDTO != null &&
            (participant.getProfileId() == null || !Strings.indemnify(participant.getProfileId().mId).equals(profileDTO.mId.mId));
    return flag;
  }

  @Override
  public ParticipantCardFragment.HostInterface.CallButtonState getCallButtonState(ParticipantAggregator participant) {
    if (model == null || model.isIntendedToBeFastCreated())
      return ParticipantCardFragment.HostInterface.CallButtonState.HIDDEN;

    final Api api = Locator.locate(Api.class);
    final ProfileDTO profileDTO = api.getProfileInfo();
    final DomainDTO domainDTO = api.getDomainInfo();

    ConferenceTemplateDTO conferenceTemplate = model.getConferenceTemplate();

    // The call option is offered only for a PHONE_ONLY audio template with outgoing calls allowed
    // by the domain, a non-empty phone and a participant other than the current user;
    // CAN_CALL_AT_FUTURE marks a call to be placed when the conference starts.
    boolean flag = ((domainDTO != null) && (domainDTO.mOutgoingCallAvailable != null) && domainDTO.mOutgoingCallAvailable &&
            !Strings.isNullOrEmpty(participant.getPhone()) && (profileDTO != null) &&
            (participant.getProfileId() == null || !Strings.indemnify(participant.getProfileId().mId).equals(profileDTO.mId.mId))) &&
            (conferenceTemplate != null) &&
            (conferenceTemplate.mAudioTranslationType != null) &&
            (conferenceTemplate.mAudioTranslationType.mValue == ConferenceTemplateAudioTranslationType.Value.PHONE_ONLY);
    return flag ? ParticipantCardFragment.HostInterface.CallButtonState.CAN_CALL_AT_FUTURE : ParticipantCardFragment.HostInterface.CallButtonState.HIDDEN;
  }

  @Override
  public ParticipantCardFragment.HostInterface.ParticipantOptionState getStreamTypeOptionState(ParticipantAggregator participant) {
    AbstractParticipantDTO actualParticipant = findActualParticipant(participant);

    final ProfileDTO myProfile = Locator.locate(Api.class).getProfileInfo();
    final boolean participantIsMe;
    // Не показывать настройку себе и организатору
    participantIsMe = actualParticipant != null && actualParticipant.mProfileId != null &&
            myProfile != null && myProfile.mId.mId.equals(actualParticipant.mProfileId.mId);

    // In a webinar the per-participant stream option is shown but disabled for all non-owner
    // participants.
    final boolean isWebinar = model.getConferenceTemplate() != null &&
            model.getConferenceTemplate().mConferenceType != null &&
            model.getConferenceTemplate().mConferenceType.mValue == ConferenceType.Value.WEBINAR;

    final boolean isNotOwner = actualParticipant != null &&
            !model.isOwner(actualParticipant) && !participantIsMe;

    // The stream option is hidden for unmatched participants, in fast-create mode, for the owner
    // and for the current user; for others it is disabled when they hold MODERATOR or SPEAKER
    // (whose media default is AUDIO_VIDEO) and enabled otherwise.
    if (actualParticipant != null &&
            model != null && !model.isIntendedToBeFastCreated()) {
      if (isNotOwner) {
        final boolean hasRole =
                hasRole(actualParticipant, ConferenceRoleType.Value.MODERATOR) || hasRole(actualParticipant, ConferenceRoleType.Value.SPEAKER) || isWebinar;
        final boolean flag = !hasRole;

        return flag ? ParticipantCardFragment.HostInterface.ParticipantOptionState.ENABLED : ParticipantCardFragment.HostInterface.ParticipantOptionState.DISABLED;
      } else {
        return ParticipantOptionState.HIDDEN;
      }
    } else {
      return ParticipantOptionState.HIDDEN;
    }
  }

  @Override
  public ParticipantCardFragment.HostInterface.ParticipantOptionState getCustomPermissionsOptionState(ParticipantAggregator participant) {
    AbstractParticipantDTO actualParticipant = findActualParticipant(participant);

    final ProfileDTO myProfile = Locator.locate(Api.class).getProfileInfo();
    final boolean participantIsMe;
    participantIsMe = actualParticipant != null && actualParticipant.mProfileId != null && myProfile != null &&
            myProfile.mId.mId.equals(actualParticipant.mProfileId.mId) ;

    // Custom permissions are hidden for the owner, the current user and participants not found in
    // the model, and also hidden in fast-create mode.
    final boolean isNotOwner = actualParticipant != null && !model.isOwner(actualParticipant) && !participantIsMe;
    if (!isNotOwner) {
      return ParticipantOptionState.HIDDEN;
    } else {
      return !model.isIntendedToBeFastCreated() ? ParticipantOptionState.ENABLED : ParticipantOptionState.HIDDEN;
    }
  }

  @Override
  public void onCustomPermissionSet(ParticipantAggregator participant, ConferencePermissionType.Value permission, boolean isEnabled) {
    AbstractParticipantDTO actualParticipant = findActualParticipant(participant);
    if (actualParticipant == null)
      return;

    // The map is created on first use; each explicit entry then overrides the role and attendee
    // defaults read by isCustomPermissionSet.
    if (actualParticipant.mCustomPermissions == null)
      actualParticipant.mCustomPermissions = new Hashtable<ConferencePermissionType, Boolean>();
    actualParticipant.mCustomPermissions.put(new ConferencePermissionType(permission), isEnabled);
    notifyModelChanged();
  }

  @Override
  public boolean isCustomPermissionSet(ParticipantAggregator participant, ConferencePermissionType.Value permission) {
    AbstractParticipantDTO actualParticipant = findActualParticipant(participant);
    if (actualParticipant == null)
      return false;

    final ConferencePermissionType permissionType = new ConferencePermissionType(permission);
    // Without an explicit entry the answer comes from the defaults, e.g. a SPEAKER with no
    // overrides reads BOARD_DRAWING as set because it is in SPEAKER_PERMISSIONS; an explicit false
    // entry turns that off.
    if (actualParticipant.mCustomPermissions == null || !actualParticipant.mCustomPermissions.containsKey(permissionType))
      return getDefaultPermissions(actualParticipant).contains(permissionType);

    Boolean value = actualParticipant.mCustomPermissions.get(permissionType);
    return (value != null) && value;
  }

  private Collection<ConferencePermissionType> getDefaultPermissions(AbstractParticipantDTO actualParticipant) {
    // Starts from the conference-wide attendee rules and appends the speaker and moderator lists
    // for the roles the participant holds; a plain attendee gets just the attendee rules.
    ArrayList<ConferencePermissionType> result = new ArrayList<ConferencePermissionType>();
    result.addAll(model.getCustomAttendeeRules());
    if (hasRole(actualParticipant, ConferenceRoleType.Value.SPEAKER))
      result.addAll(SPEAKER_PERMISSIONS);
    if (hasRole(actualParticipant, ConferenceRoleType.Value.MODERATOR))
      result.addAll(MODERATOR_PERMISSIONS);
    return result;
  }

  @Override
  public void onVideoStreamEnabled(ParticipantAggregator participant, boolean isEnabled) {
    AbstractParticipantDTO actualParticipant = findActualParticipant(participant);
    if (actualParticipant == null)
      return;

    // An unset state is first seeded from getDefaultMediaState, so toggling changes the effective
    // default instead of starting from nothing.
    if (actualParticipant.mMediaState == null)
      actualParticipant.mMediaState = new MediaState(getDefaultMediaState(actualParticipant).mValue);
    // Video is switched on or off while audio is kept: AUDIO plus enable gives AUDIO_VIDEO,
    // AUDIO_VIDEO plus disable gives AUDIO; a request matching the current state leaves it
    // unchanged.
    switch (actualParticipant.mMediaState.mValue) {
      case NONE:
        if (isEnabled)
          actualParticipant.mMediaState.mValue = MediaState.Value.VIDEO;
        break;
      case AUDIO:
        if (isEnabled)
          actualParticipant.mMediaState.mValue = MediaState.Value.AUDIO_VIDEO;
        break;
      case VIDEO:
        if (!isEnabled)
          actualParticipant.mMediaState.mValue = MediaState.Value.NONE;
        break;
      case AUDIO_VIDEO:
        if (!isEnabled)
          actualParticipant.mMediaState.mValue = MediaState.Value.AUDIO;
        break;
    }
    notifyModelChanged();
  }

  @Override
  public boolean isVideoStreamEnabled(ParticipantAggregator participant) {
    AbstractParticipantDTO actualParticipant = findActualParticipant(participant);
    // With no explicit state the default is used, but only while the model has a template; a null
    // participant falls back to the conference-wide attendee media state.
    if ((actualParticipant == null) || (actualParticipant.mMediaState == null) || (actualParticipant.mMediaState.mValue == null))
      return (model.getConferenceTemplate() != null) && isVideoStreamEnabled(getDefaultMediaState(actualParticipant));

    return isVideoStreamEnabled(actualParticipant.mMediaState);
  }

  private boolean isVideoStreamEnabled(MediaState mediaState) {
    return (mediaState != null) && (mediaState.mValue == MediaState.Value.VIDEO || mediaState.mValue == MediaState.Value.AUDIO_VIDEO);
  }

  @Override
  public void onAudioStreamEnabled(ParticipantAggregator participant, boolean isEnabled) {
    AbstractParticipantDTO actualParticipant = findActualParticipant(participant);
    if (actualParticipant == null)
      return;

    // An unset state starts from getDefaultMediaState, as in the video toggle.
    if (actualParticipant.mMediaState == null)
      actualParticipant.mMediaState = new MediaState(getDefaultMediaState(actualParticipant).mValue);
    // Mirror of the video toggle on the audio bit: VIDEO plus enable gives AUDIO_VIDEO, AUDIO plus
    // disable gives NONE.
    switch (actualParticipant.mMediaState.mValue) {
      case NONE:
        if (isEnabled)
          actualParticipant.mMediaState.mValue = MediaState.Value.AUDIO;
        break;
      case AUDIO:
        if (!isEnabled)
          actualParticipant.mMediaState.mValue = MediaState.Value.NONE;
        break;
      case VIDEO:
        if (isEnabled)
          actualParticipant.mMediaState.mValue = MediaState.Value.AUDIO_VIDEO;
        break;
      case AUDIO_VIDEO:
        if (!isEnabled)
          actualParticipant.mMediaState.mValue = MediaState.Value.VIDEO;
        break;
    }
    notifyModelChanged();
  }

  @Override
  public boolean isAudioStreamEnabled(ParticipantAggregator participant) {
    AbstractParticipantDTO actualParticipant = findActualParticipant(participant);
    // Same fallback to the default state as isVideoStreamEnabled, also gated on the model having a
    // template.
    if ((actualParticipant == null) || (actualParticipant.mMediaState == null) || (actualParticipant.mMediaState.mValue == null))
      return (model.getConferenceTemplate() != null) && isAudioStreamEnabled(getDefaultMediaState(actualParticipant));

    return isAudioStreamEnabled(actualParticipant.mMediaState);
  }

  @Override
  public List<ConferenceRoleType> getRoles(ParticipantAggregator participant) {
    // Converts the DTO roles to the other ConferenceRoleType by ordinal, which presumes both Value
    // enums list their constants in the same order; an unmatched participant gets an empty
    // immutable list.
    AbstractParticipantDTO actualParticipant = findActualParticipant(participant);
    if (actualParticipant != null) {
      List<ConferenceRoleType> result = new ArrayList<ConferenceRoleType>();
      if (actualParticipant.mRoles != null)
        for (su.nornetia.meeting.soap.newMobileApp.dto.ConferenceRoleType role : actualParticipant.mRoles)
          result.add(new ConferenceRoleType(ConferenceRoleType.Value.values()[role.mValue.ordinal()]));
      return result;
    } else {
      return Collections.emptyList();
    }
  }

  private MediaState getDefaultMediaState(AbstractParticipantDTO actualParticipant) {
    // Moderators and speakers default to AUDIO_VIDEO; everyone else, including a null participant,
    // uses the model's attendee media state object itself, not a copy.
    boolean isActualParticipantHasRoles = actualParticipant != null && (hasRole(actualParticipant, ConferenceRoleType.Value.MODERATOR) || hasRole(actualParticipant, ConferenceRoleType.Value.SPEAKER));

    return isActualParticipantHasRoles ? new MediaState(MediaState.Value.AUDIO_VIDEO) : model.getCustomAttendeeMediaState();
  }

  private boolean hasRole(final AbstractParticipantDTO dto, final ConferenceRoleType.Value roleType) {
    // Builds a DTO role with the same ordinal and relies on the DTO role's equals for contains();
    // a null role list means no roles.
    return dto.mRoles!= null &&
            dto.mRoles.contains(
                    new su.nornetia.meeting.soap.newMobileApp.dto.ConferenceRoleType(
                            su.nornetia.meeting.soap.newMobileApp.dto.ConferenceRoleType.Value.values()[roleType.ordinal()]
                    )
            );
  }

  private boolean isAudioStreamEnabled(MediaState mediaState) {
    return (mediaState != null) && (mediaState.mValue == MediaState.Value.AUDIO || mediaState.mValue == MediaState.Value.AUDIO_VIDEO);
  }

  private AbstractParticipantDTO findActualParticipant(ParticipantAggregator participant) {
    // Returns the first participant the aggregator matches, or null; callers treat null as "not in
    // this conference".
    for (AbstractParticipantDTO contact : model.getConferenceParticipants())
      if (participant.isMatchesWith(contact))
        return contact;
    return null;
  }

  private void switchRole(ParticipantAggregator participant, ConferenceRoleType.Value roleType, boolean enabled) {
    AbstractParticipantDTO actualParticipant = findActualParticipant(participant);
    if (actualParticipant != null) {
      // The model is broadcast only when a participant was found.
      switchRole(actualParticipant, roleType, enabled);
      notifyModelChanged();
    }
  }

  private void switchRole(AbstractParticipantDTO actualParticipant, final ConferenceRoleType.Value roleType, boolean enabled) {
    // All existing entries of the role are removed before the optional add, so enabling twice
    // still leaves exactly one entry and disabling clears any duplicates.
    if (actualParticipant.mRoles == null)
      actualParticipant.mRoles = new ArrayList<su.nornetia.meeting.soap.newMobileApp.dto.ConferenceRoleType>();
    for (Iterator<su.nornetia.meeting.soap.newMobileApp.dto.ConferenceRoleType> roleItr = actualParticipant.mRoles.iterator();
         roleItr.hasNext();)
      if (roleItr.next().mValue.ordinal() == roleType.ordinal())
        roleItr.remove();
    if (enabled) {
      su.nornetia.meeting.soap.newMobileApp.dto.ConferenceRoleType role = new su.nornetia.meeting.soap.newMobileApp.dto.ConferenceRoleType();
      role.mValue = su.nornetia.meeting.soap.newMobileApp.dto.ConferenceRoleType.Value.values()[roleType.ordinal()];
      actualParticipant.mRoles.add(role);
    }
  }

  private void notifyModelChanged() {
    // Does nothing without a model, so fragments are never given null.
    if (model != null)
      for (BaseConferenceEditFragment fragment : attachedFragments)
        fragment.notifyModelChanged(model);
  }

  @Override
  public void onAddContacts(Iterable<MobileContactDTO> contacts, boolean sendSms, boolean dialAtStart) {
    // Contacts already present, matched by profile id or else by email, are skipped; the SMS and
    // dial-at-start flags are set only when the contact has a phone, so sendSms=true on a contact
    // without a phone leaves mNotifyBySms false.
    for (MobileContactDTO broken : contacts)
      if (!isContactAdded(broken.mProfileId != null ? broken.mProfileId.mId : null, broken.mEmail)) {
        ConferenceParticipantDTO newContact = createParticipantFromContact(broken);
        newContact.mNotifyBySms = !Strings.isNullOrEmpty(broken.mPhone) && sendSms;
        newContact.mDialAtStart = !Strings.isNullOrEmpty(broken.mPhone) && dialAtStart;

        model.getConferenceParticipants().add(newContact);
      }
    notifyModelChanged();
  }

  /**
   * Copies name, email, phone and profile id into a fresh participant with no roles, media state
   * or custom permissions, so that participant uses all of the defaults.
   */
  private ConferenceParticipantDTO createParticipantFromContact(MobileContactDTO contact) {
    ConferenceParticipantDTO result = new ConferenceParticipantDTO();
    result.mName = contact.mName;
    result.mEmail = contact.mEmail;
    if (contact.mProfileId != null) {
      result.mProfileId = new su.nornetia.meeting.soap.newMobileApp.dto.ProfileId();
      result.mProfileId.mId = contact.mProfileId.mId;
    }
    result.mPhone = contact.mPhone;
    return result;
  }

  private boolean isContactAdded(String contactProfileId, String contactEmail) {
    // With a profile id only profile ids are compared; without one only emails are compared, e.g.
    // a contact with no profile and email a@b matches an existing participant whose mEmail is a@b
    // even if that participant has a profile id.
    for (AbstractParticipantDTO contact : model.getConferenceParticipants()) {
      if (contactProfileId == null) {
        if ((contact.mEmail != null) && contact.mEmail.equals(contactEmail))
          return true;
      } else if ((contact.mProfileId != null) && contact.mProfileId.mId.equals(contactProfileId))
        return true;
    }
    return false;
  }

  @Override
  public boolean canInviteBySms() {
    // The same domain and mode checks as canBeInvitedBySms, without any participant-specific
    // conditions, for the search screen's SMS option.
    final Api api = Locator.locate(Api.class);
    final DomainDTO domainDTO = api.getDomainInfo();

    final boolean flag = (model != null) && (!model.isIntendedToBeFastCreated()) && (domainDTO != null) && (domainDTO.mNotificationBySmsAvailable == Boolean.TRUE);
    return flag;
  }

  @Override
  public boolean outgoingCallAvailable() {
    final Api api = Locator.locate(Api.class);
    final DomainDTO domainDTO = api.getDomainInfo();
    // A null domain, template or audio type throws NullPointerException in this expression, and
    // the catch turns it into false, as does a null mOutgoingCallAvailable during unboxing.
    try {
      return domainDTO.mOutgoingCallAvailable &&
              model.getConferenceTemplate().mAudioTranslationType.mValue == ConferenceTemplateAudioTranslationType.Value.PHONE_ONLY;
    } catch (NullPointerException ignored) {}
    return false;
  }

  @Override
  public boolean isAlreadyAdded(MobileContactDTO mobileContactDTO) {
    return isContactAdded(mobileContactDTO.mProfileId != null ? mobileContactDTO.mProfileId.mId : null, mobileContactDTO.mEmail);
  }

  @Override
  public ParticipantsSearchFragment.Interface.CallCheckboxType getCallCheckboxType() {
    // Same domain and PHONE_ONLY template checks as getCallButtonState, without per-participant
    // checks, for the checkbox shown while adding contacts.
    if (model == null || model.isIntendedToBeFastCreated())
      return ParticipantsSearchFragment.Interface.CallCheckboxType.HIDDEN;

    final Api api = Locator.locate(Api.class);
    final DomainDTO domainDTO = api.getDomainInfo();

    ConferenceTemplateDTO conferenceTemplate = model.getConferenceTemplate();

    boolean flag = ((domainDTO != null) && (domainDTO.mOutgoingCallAvailable != null) && domainDTO.mOutgoingCallAvailable ) &&
            (conferenceTemplate != null) &&
            (conferenceTemplate.mAudioTranslationType != null) &&
            (conferenceTemplate.mAudioTranslationType.mValue == ConferenceTemplateAudioTranslationType.Value.PHONE_ONLY);
    return flag ? ParticipantsSearchFragment.Interface.CallCheckboxType.CAN_CALL_AT_FUTURE : ParticipantsSearchFragment.Interface.CallCheckboxType.HIDDEN;
  }

  @Override
  public boolean isFastCreateConference() {
    return model.isIntendedToBeFastCreated();
  }

  @Override
  public MediaState.Value getConferenceMediaState() {
    return model.getCustomAttendeeMediaState().mValue;
  }

  @Override
  public void setConferenceMediaState(MediaState.Value mediaState) {
    // Conference-wide attendee settings are changed after a backup, and commitPermissionsChanges
    // or cancelPermissionsChanges later keeps or restores them.
    model.backupCustomParameters();
    model.getCustomAttendeeMediaState().mValue = mediaState;
    model.notifyCustomParametersSet();
  }

  @Override
  public boolean isConferenceCustomPermissionEnabled(ConferencePermissionType.Value permission) {
    return model.getCustomAttendeeRules().contains(new ConferencePermissionType(permission));
  }

  @Override
  public void setConferenceCustomPermission(ConferencePermissionType.Value permission, boolean isEnabled) {
    model.backupCustomParameters();
    List<ConferencePermissionType>  newCustomRules = model.getCustomAttendeeRules();
    final ConferencePermissionType permissionType = new ConferencePermissionType(permission);
    // Removes every copy of the permission first, so the list ends with exactly one copy when
    // enabled and none when disabled.
    while (newCustomRules.remove(permissionType))
      ;
    if (isEnabled)
      newCustomRules.add(permissionType);
    model.notifyCustomParametersSet();
  }

  @Override
  public void commitPermissionsChanges() {
    // Keeps the edited attendee settings by dropping the backup, then broadcasts, since
    // participant defaults derived from them may have changed.
    model.dropCustomParametersBackup();
    notifyModelChanged();
  }

  @Override
  public void cancelPermissionsChanges() {
    // Restores the attendee settings saved by backupCustomParameters and broadcasts the restored
    // model.
    model.restoreCustomParametersFromBackup();
    notifyModelChanged();
  }

  @Override
  public boolean isCanSetConferenceMediaState() {
    // The conference-wide media state can be changed unless the template is a webinar; a missing
    // template or type allows it.
    return model.getConferenceTemplate() == null ||
           model.getConferenceTemplate().mConferenceType == null ||
           model.getConferenceTemplate().mConferenceType.mValue != ConferenceType.Value.WEBINAR;
  }

  /**
   * Fixed answers for this screen: cancel is supported, and renaming and hand lowering are not
   * offered.
   */
  @Override
  public boolean isCancelSupported() {
    return true;
  }

  @Override
  public boolean canBeRenamed(ParticipantAggregator participant){
    return false;
  }

  @Override
  public boolean canSwitchOffHand(ParticipantAggregator participant){
    return false;
  }

  @Override
  public void switchOffHand(ParticipantAggregator participant){
  }

  @Override
  public ParticipantAggregator updateParticipantInfo(ParticipantAggregator participant) {
    return participant;
  }
}
