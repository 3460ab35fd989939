/*
 * Loads a periodical conference for editing and sends the edited version back to the server. The
 * constructor wraps the two string ids. onLoad fetches the conference by its ConferenceId and
 * fills the inherited ConferenceModel state, keeping a snapshot of the tickets and the server's
 * update date. commit must follow onLoad: it rebuilds a MobileConferenceForUpdateDTO from that
 * state, converts participants back to ConferenceParticipantDTO, and splits ticket changes into
 * added, removed and updated lists against the snapshot. The overrides at the end fix which
 * schedule, subscription and template controls are editable.
 */
package su.nornetia.meeting.ui.fragment.conference.editing;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import su.nornetia.meeting.R;
import su.nornetia.meeting.api.Api;
import su.nornetia.meeting.api.ApiException;
import su.nornetia.meeting.soap.newMobileApp.dto.AbstractParticipantDTO;
import su.nornetia.meeting.soap.newMobileApp.dto.ConferenceId;
import su.nornetia.meeting.soap.newMobileApp.dto.ConferenceParticipantDTO;
import su.nornetia.meeting.soap.newMobileApp.dto.ConferenceSessionId;
import su.nornetia.meeting.soap.newMobileApp.dto.ConferenceSessionParticipantDTO;
import su.nornetia.meeting.soap.newMobileApp.dto.GetConferenceForEdit;
import su.nornetia.meeting.soap.newMobileApp.dto.MobileConferenceEditDTO;
import su.nornetia.meeting.soap.newMobileApp.dto.MobileConferenceForUpdateDTO;
import su.nornetia.meeting.soap.newMobileApp.dto.MobileUpdatePeriodicalConferenceSessionForEditDTO;
import su.nornetia.meeting.soap.newMobileApp.dto.SubscriptionDTO;
import su.nornetia.meeting.soap.newMobileApp.dto.TicketDTO;
import su.nornetia.meeting.soap.newMobileApp.dto.UpdatePeriodicalConference;
import su.nornetia.meeting.util.CollectionDifference;
import su.nornetia.meeting.util.Locator;
import su.nornetia.meeting.util.SoapMapper;

class UpdatingPeriodicalConferenceModel extends ConferenceModel
{
    /**
     * Sent as the conference id in the update DTO. It is wrapped once in the constructor, so
     * commit never rebuilds it from the loaded DTO.
     */
    private final ConferenceId conferenceId;
    /**
     * Carried into the session update DTO built by createSessionForUpdate, together with
     * conferenceId.
     */
    private final ConferenceSessionId conferenceSessionId;
    /**
     * Ticket list as loaded, copied into a new ArrayList so that adding or removing items in the
     * list handed to setTickets does not alter it. It is the baseline that current tickets are
     * compared with at commit.
     */
    private List<TicketDTO> ticketsBeforeChange;
    /**
     * Update date received on load and echoed back unchanged in the update DTO, alongside the
     * ticket changes.
     */
    private String updateDate;

    public UpdatingPeriodicalConferenceModel(String conferenceId, String conferenceSessionId)
    {
        this.conferenceId = new ConferenceId();
        this.conferenceId.mId = conferenceId;
        this.conferenceSessionId = new ConferenceSessionId();
        this.conferenceSessionId.mId = conferenceSessionId;
    }

    @Override
    protected void onLoad() throws InterruptedException, ApiException
    {
        // Fetches the conference through the service located at call time and passes the returned
        // DTO to consumeConferenceForEditDto. If the call throws ApiException, that method is
        // never reached and the model stays unfilled.
        Api api = Locator.locate(Api.class);
        GetConferenceForEdit in = new GetConferenceForEdit(conferenceId);
        MobileConferenceEditDTO result = api.getNewMobileAppService().getConferenceForEdit(in).mReturn;
        consumeConferenceForEditDto(result);
    }

    @Override
    public String getNameStringResourceId(Context context)
    {
        return context.getString(R.string.changingEventParameters);
    }

    /**
     * Copies each loaded field into the inherited setters. result.mOwner and result.mTickets must
     * be non-null, because mOwner.mId is read and mTickets is passed to the ArrayList copy
     * constructor.
     */
    private void consumeConferenceForEditDto(MobileConferenceEditDTO result)
    {
        setName(result.mName);
        setDescription(result.mDescription);
        setConferenceTemplate(result.mConferenceTemplate);
        setSchedule(result.mSchedule);
        setStartDate(result.mStartDate);
        setDuration(result.mDuration);
        setId(result.mId);
        setSubscription(result.mSubscription);
        setInvitationText(result.mInvitationText);
        setQuestionnaireDTO(result.mQuestionnaireDTO);
        setConferenceParticipants(adaptParticipantList(result.mParticipants));
        // Marks the model periodical whatever the DTO contains.
        setPeriodical(true);
        setTickets(result.mTickets);
        setOwnerId(result.mOwner.mId);
        ticketsBeforeChange = new ArrayList<>(result.mTickets);
        updateDate = result.mUpdateDate;
    }

    /**
     * Widens the list type. In Java generics a List<ConferenceParticipantDTO> is not a
     * List<AbstractParticipantDTO>, so the same elements are copied into a new list of the base
     * type.
     */
    private List<AbstractParticipantDTO> adaptParticipantList(List<ConferenceParticipantDTO> confParticipantList)
    {
        ArrayList<AbstractParticipantDTO> baseParticipantList = new ArrayList<>(confParticipantList.size());
        baseParticipantList.addAll(confParticipantList);
        return baseParticipantList;
    }

    @Override
    public void commit() throws InterruptedException, ApiException
    {
        // Builds the update DTO from the current model state and sends it. Nothing is reset
        // afterwards, so ticketsBeforeChange and updateDate still hold their load-time values.
        Api api = Locator.locate(Api.class);
        UpdatePeriodicalConference conference = new UpdatePeriodicalConference(createConferenceForUpdate());
        api.getNewMobileAppService().updatePeriodicalConference(conference);
    }

    /**
     * Assembles the update DTO from the model's getters. The conference id comes from the
     * constructor, not from the id set at load.
     */
    private MobileConferenceForUpdateDTO createConferenceForUpdate()
    {
        MobileConferenceForUpdateDTO result = new MobileConferenceForUpdateDTO();
        result.mConferenceName = getName();
        result.mConferenceDescription = getDescription();
        result.mStartDate = getStartDate();
        result.mDuration = getDuration();
        result.mId = conferenceId;
        result.mParticipants = getAdaptedForConferenceParticipants();
        result.mConferenceTemplate = getFinalConferenceTemplate();
        result.mSchedule = getSchedule();
        // Only the subscription id is sent, inside a fresh SubscriptionDTO, not the subscription
        // object stored at load.
        result.mSubscription = new SubscriptionDTO();
        result.mSubscription.mId = getSubscriptionId();
        result.mQuestionnaire = getQuestionnaireDTO();
        result.mInvitationText = getInvitationText();

        //Обновление билетов
        result.mUpdateDate = updateDate;
        // Compares the load-time snapshot with the current tickets. The new, deleted and mutual
        // items reported by CollectionDifference become the added, removed and updated lists, each
        // copied into its own ArrayList.
        CollectionDifference<TicketDTO> difference = CollectionDifference.between(ticketsBeforeChange, getTickets());
        result.mAddedTickets = new ArrayList<>(difference.getNewItems());
        result.mRemovedTickets = new ArrayList<>(difference.getDeletedItems());
        result.mUpdatedTickets = new ArrayList<>(difference.getMutualItems());

        return result;
    }

    /**
     * Converts each base participant into a new ConferenceParticipantDTO filled by SoapMapper.map,
     * keeping the model's order.
     */
    private List<ConferenceParticipantDTO> getAdaptedForConferenceParticipants()
    {
        List<ConferenceParticipantDTO> result = new ArrayList<>(getConferenceParticipants().size());

        for (AbstractParticipantDTO baseParticipant : getConferenceParticipants())
        {
            ConferenceParticipantDTO confParticipant = adaptParticipantForConference(baseParticipant);
            result.add(confParticipant);
        }
        return result;
    }

    private ConferenceParticipantDTO adaptParticipantForConference(AbstractParticipantDTO baseParticipant)
    {
        ConferenceParticipantDTO result = new ConferenceParticipantDTO();
        SoapMapper.map(baseParticipant, result);
        return result;
    }

    /**
     * Builds a session-level update DTO from the same model state, carrying both the session and
     * conference ids and participants converted to ConferenceSessionParticipantDTO. Ticket
     * handling matches createConferenceForUpdate.
     */
    private MobileUpdatePeriodicalConferenceSessionForEditDTO createSessionForUpdate()
    {
        MobileUpdatePeriodicalConferenceSessionForEditDTO result = new MobileUpdatePeriodicalConferenceSessionForEditDTO();
        result.mName = getName();
        result.mDescription = getDescription();
        result.mId = conferenceSessionId;
        result.mConferenceId = conferenceId;
        result.mParticipants = getAdaptedForSessionParticipants();
        result.mStartDate = getStartDate();
        result.mDuration = getDuration();
        result.mInvitationText = getInvitationText();
        result.mConferenceTemplate = getFinalConferenceTemplate();

        //Обновление билетов
        result.mUpdateDate = updateDate;
        CollectionDifference<TicketDTO> difference = CollectionDifference.between(ticketsBeforeChange, getTickets());
        result.mAddedTickets = new ArrayList<>(difference.getNewItems());
        result.mRemovedTickets = new ArrayList<>(difference.getDeletedItems());
        result.mUpdatedTickets = new ArrayList<>(difference.getMutualItems());

        return result;
    }

    /**
     * Same conversion as getAdaptedForConferenceParticipants, but producing session participant
     * DTOs through SoapMapper.map.
     */
    public List<ConferenceSessionParticipantDTO> getAdaptedForSessionParticipants()
    {
        List<ConferenceSessionParticipantDTO> result = new ArrayList<>(getConferenceParticipants().size());

        for (AbstractParticipantDTO baseParticipant : getConferenceParticipants())
        {
            ConferenceSessionParticipantDTO confSessParticipant = adaptParticipantForSession(baseParticipant);
            result.add(confSessParticipant);
        }
        return result;
    }

    private ConferenceSessionParticipantDTO adaptParticipantForSession(AbstractParticipantDTO baseParticipant)
    {
        ConferenceSessionParticipantDTO result = new ConferenceSessionParticipantDTO();
        SoapMapper.map(baseParticipant, result);
        return result;
    }

    @Override
    public ScheduleType getScheduleType()
    {
        // Start date, duration and periodicity type are the editable schedule parts for a
        // periodical conference.
        return ScheduleType.ENABLED_START_DATE_AND_DURATION_AND_PERIODICAL_TYPES_ONLY;
    }

    @Override
    public boolean isSubscriptionReadOnly()
    {
        // Subscription can be changed here, and its id is sent on commit.
        return false;
    }

    @Override
    public boolean isTemplateReadOnly()
    {
        // Template is shown read-only, though getFinalConferenceTemplate is still sent on commit.
        return true;
    }
}
