/*
 * Edits one session of a periodical conference: either an existing session, or a planned one
 * identified by conference id plus session number. onLoad picks the matching service call, then
 * consumeResponse keeps the returned DTO as originalDto and fills the inherited ConferenceModel
 * state. commit depends on that load, because createDtoForUpdate writes the edited values into
 * originalDto itself and sends it, so fields the model does not edit travel back as loaded.
 * Participants are merged by reusing loaded participant objects matched by profile id or email.
 */
package su.nornetia.meeting.ui.fragment.conference.editing;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import su.nornetia.meeting.R;
import su.nornetia.meeting.api.Api;
import su.nornetia.meeting.api.ApiException;
import su.nornetia.meeting.soap.newMobileApp.dto.AbstractParticipantDTO;
import su.nornetia.meeting.soap.newMobileApp.dto.ConferenceSessionId;
import su.nornetia.meeting.soap.newMobileApp.dto.ConferenceSessionParticipantDTO;
import su.nornetia.meeting.soap.newMobileApp.dto.GetPeriodicalConferenceSessionForEdit;
import su.nornetia.meeting.soap.newMobileApp.dto.GetPeriodicalPlannedConferenceSessionForEdit;
import su.nornetia.meeting.soap.newMobileApp.dto.MobileLoadPeriodicalConferenceSessionForEditDTO;
import su.nornetia.meeting.soap.newMobileApp.dto.MobileUpdatePeriodicalConferenceSessionForEditDTO;
import su.nornetia.meeting.soap.newMobileApp.dto.PlannedConferenceSessionId;
import su.nornetia.meeting.soap.newMobileApp.dto.ProfileId;
import su.nornetia.meeting.soap.newMobileApp.dto.UpdatePeriodicalConferenceSession;
import su.nornetia.meeting.util.Locator;

class UpdatingSingleSessionModel extends ConferenceModel
{
    /**
     * Holds the id and, for planned sessions only, the session number. A null number selects the
     * non-planned load path.
     */
    private final PlannedConferenceSessionId id;
    /**
     * Response from onLoad, reused both as the update DTO and as the lookup list for
     * findExistingParticipant. It is null until onLoad has run.
     */
    private MobileLoadPeriodicalConferenceSessionForEditDTO originalDto;

    public UpdatingSingleSessionModel(String id, int plannedSessionNumber)
    {
        this.id = new PlannedConferenceSessionId();
        this.id.mId = id;
        // -1 marks "no planned number". For example, ("x", -1) gives mSessionNumber null and
        // isPlanned() false, while ("x", 3) loads planned session 3.
        this.id.mSessionNumber = plannedSessionNumber == -1 ? null : plannedSessionNumber;
    }

    private boolean isPlanned()
    {
        return id.mSessionNumber != null;
    }

    @Override
    protected void onLoad() throws InterruptedException, ApiException
    {
        Api api = Locator.locate(Api.class);
        MobileLoadPeriodicalConferenceSessionForEditDTO result;

        if (isPlanned())
        {
            GetPeriodicalPlannedConferenceSessionForEdit in;
            in = new GetPeriodicalPlannedConferenceSessionForEdit(id);
            result = api.getNewMobileAppService().getPeriodicalPlannedConferenceSessionForEdit(in).mReturn;
        }
        else
        {
            GetPeriodicalConferenceSessionForEdit in;
            // A non-planned session is requested by a ConferenceSessionId built from the same id
            // string; the session number plays no part.
            ConferenceSessionId confId = new ConferenceSessionId();
            confId.mId = id.mId;
            in = new GetPeriodicalConferenceSessionForEdit(confId);
            result = api.getNewMobileAppService().getPeriodicalConferenceSessionForEdit(in).mReturn;
        }
        consumeResponse(result);
    }

    @Override
    public String getNameStringResourceId(Context context)
    {
        return context.getString(R.string.changingEventParameters);
    }

    /**
     * The stored originalDto and the setters read the same DTO. mOwner must be non-null, since its
     * id is read.
     */
    private void consumeResponse(MobileLoadPeriodicalConferenceSessionForEditDTO result)
    {
        originalDto = result;
        setName(result.mName);
        setDescription(result.mDescription);
        setConferenceTemplate(result.mConferenceTemplate);
        setStartDate(result.mStartDate);
        setDuration(result.mDuration);
        setId(result.mConferenceId);
        setInvitationText(result.mInvitationText);
        // Loaded into the model, but createDtoForUpdate does not write it back, so originalDto
        // keeps the loaded value.
        setAudioRoomPassword(result.mAudioRoomPassword);

        setConferenceParticipants(adaptParticipantList(result.mParticipants));
        setPeriodical(true);
        setTickets(result.mTickets);
        setOwnerId(result.mOwner.mId);
    }

    /**
     * Widens the generic list type, because List<ConferenceSessionParticipantDTO> is not a
     * List<AbstractParticipantDTO>. The same elements go into a new base-typed list.
     */
    private List<AbstractParticipantDTO> adaptParticipantList(List<ConferenceSessionParticipantDTO> confParticipantList)
    {
        ArrayList<AbstractParticipantDTO> baseParticipantList = new ArrayList<>(confParticipantList.size());
        baseParticipantList.addAll(confParticipantList);
        return baseParticipantList;
    }

    @Override
    public void commit() throws InterruptedException, ApiException
    {
        Api api = Locator.locate(Api.class);
        MobileUpdatePeriodicalConferenceSessionForEditDTO dto = createDtoForUpdate();
        api.getNewMobileAppService().updatePeriodicalConferenceSession(new UpdatePeriodicalConferenceSession(dto));
    }

    /**
     * Mutates originalDto in place and returns it. A second commit sends the same object again,
     * with values refreshed from the model.
     */
    private MobileUpdatePeriodicalConferenceSessionForEditDTO createDtoForUpdate()
    {
        originalDto.mName = getName();
        originalDto.mDescription = getDescription();
        originalDto.mConferenceTemplate = getFinalConferenceTemplate();
        originalDto.mStartDate = getStartDate();
        originalDto.mDuration = getDuration();
        originalDto.mInvitationText = getInvitationText();
        // adaptParticipantList2 runs before this assignment, so findExistingParticipant still
        // searches the participant list as loaded.
        originalDto.mParticipants = adaptParticipantList2(getConferenceParticipants());
        // Owner and conference number are cleared so they are not part of the update sent.
        originalDto.mOwner = null;
        originalDto.mConferenceNumber = null;
        return originalDto;
    }

    /**
     * Rebuilds the participant list in model order. A participant found in the loaded list is
     * reused as that same object, keeping its loaded fields, and only media state and custom
     * permissions are taken from the model. Unmatched participants are built by
     * createNewParticipant.
     */
    private List<ConferenceSessionParticipantDTO> adaptParticipantList2(List<AbstractParticipantDTO> baseParticipantsList)
    {
        List<ConferenceSessionParticipantDTO> result = new ArrayList<>();

        for (AbstractParticipantDTO baseParticipant : baseParticipantsList)
        {
            ConferenceSessionParticipantDTO confParticipant = findExistingParticipant(baseParticipant.mProfileId, baseParticipant.mEmail);

            if (confParticipant == null)
            {
                confParticipant = createNewParticipant(baseParticipant);
            }

            // Applied to found and new participants alike; for new ones it repeats what
            // createNewParticipant already set.
            confParticipant.mMediaState = baseParticipant.mMediaState;
            confParticipant.mCustomPermissions = baseParticipant.mCustomPermissions;

            result.add(confParticipant);
        }
        return result;
    }

    /**
     * Создание нового участника Конференции
     * @param baseParticipant стандартные данные участника Конференции
     * @return новый участник Конференции
     */
    private ConferenceSessionParticipantDTO createNewParticipant(AbstractParticipantDTO baseParticipant)
    {
        // Copies only the listed base fields; any other field of ConferenceSessionParticipantDTO
        // keeps its default.
        ConferenceSessionParticipantDTO confParticipant = new ConferenceSessionParticipantDTO();
        confParticipant.mProfileId = baseParticipant.mProfileId;
        confParticipant.mMediaState = baseParticipant.mMediaState;
        confParticipant.mRoles = baseParticipant.mRoles;
        confParticipant.mCustomPermissions = baseParticipant.mCustomPermissions;
        confParticipant.mPhone = baseParticipant.mPhone;
        confParticipant.mName = baseParticipant.mName;
        confParticipant.mColor = baseParticipant.mColor;
        confParticipant.mSelfRegistered = baseParticipant.mSelfRegistered;
        confParticipant.mEmail = baseParticipant.mEmail;
        confParticipant.mDialAtStart = baseParticipant.mDialAtStart;
        return confParticipant;
    }

    /**
     * Поиск участника Конференции, совпадающего с участником Конференции. Критерий соответствия - <code>profileId</code>
     * в случае, если его значение установлено. В противном случае будет найден участник Конференции с таким же установленным(!)
     * адресом электронной почты.
     *
     * @param profileId id профиля участника
     * @param email адрес электронной почты участника
     * @return найденный участник Конференции либо <code>null</code>, если ни один участник не был найден
     */
    private ConferenceSessionParticipantDTO findExistingParticipant(ProfileId profileId, String email)
    {
        // Profile id takes precedence. When it is set, email is ignored even if no profile
        // matches, so the result is null rather than an email match.
        if (profileId != null)
        {
            for (ConferenceSessionParticipantDTO participant : originalDto.mParticipants)
            {
                // Loaded participants without a profile id are skipped in this branch.
                if (participant.mProfileId != null && participant.mProfileId.mId.equals(profileId.mId))
                {
                    return participant;
                }
            }
        }
        else
        {
            for (ConferenceSessionParticipantDTO participant : originalDto.mParticipants)
            {
                // Email comparison ignores case, so two addresses that differ only in letter case
                // match. A null email never matches.
                if (email != null && email.equalsIgnoreCase(participant.mEmail))
                {
                    return participant;
                }
            }
        }
        return null;
    }

    @Override
    public ScheduleType getScheduleType()
    {
        // Only start date and duration are editable for a single session.
        return ScheduleType.ENABLED_START_DATE_AND_DURATION_ONLY;
    }

    @Override
    public boolean isSubscriptionReadOnly()
    {
        // Read-only here; createDtoForUpdate writes no subscription.
        return true;
    }

    @Override
    public boolean isTemplateReadOnly()
    {
        return true;
    }
}
