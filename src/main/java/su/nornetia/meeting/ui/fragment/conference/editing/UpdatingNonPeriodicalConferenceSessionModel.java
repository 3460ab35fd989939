/*
 * A conference model for editing one existing non-periodical session, identified by the session id
 * given to the constructor. onLoad fetches the edit DTO through the API service and setDto copies
 * its fields into the model. commit turns the model's current values into an update request and
 * sends it. updateDate is kept from the loaded DTO and sent back unchanged with the update.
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
import su.nornetia.meeting.soap.newMobileApp.dto.ConferenceSessionId;
import su.nornetia.meeting.soap.newMobileApp.dto.ConferenceSessionParticipantDTO;
import su.nornetia.meeting.soap.newMobileApp.dto.GetNonPeriodicalConferenceForEdit;
import su.nornetia.meeting.soap.newMobileApp.dto.MobileNonPeriodicalConferenceForEditDTO;
import su.nornetia.meeting.soap.newMobileApp.dto.MobileNonPeriodicalConferenceForUpdateDTO;
import su.nornetia.meeting.soap.newMobileApp.dto.SubscriptionDTO;
import su.nornetia.meeting.soap.newMobileApp.dto.UpdateNonPeriodicalConference;
import su.nornetia.meeting.util.Locator;
import su.nornetia.meeting.util.SoapMapper;

class UpdatingNonPeriodicalConferenceSessionModel extends ConferenceModel {

    /**
     * The session id used for both the edit fetch and the update request. It differs from the
     * conference id that setDto stores from the DTO.
     */
    private final ConferenceSessionId conferenceSessionId = new ConferenceSessionId();
    private String updateDate;

    public UpdatingNonPeriodicalConferenceSessionModel(String sessionId) {
        this.conferenceSessionId.mId = sessionId;
    }

    @Override
    protected void onLoad() throws InterruptedException, ApiException {
        GetNonPeriodicalConferenceForEdit requestBody = new GetNonPeriodicalConferenceForEdit(conferenceSessionId);
        final MobileNonPeriodicalConferenceForEditDTO dto = Locator.locate(Api.class).getNewMobileAppService().getNonPeriodicalConferenceForEdit(requestBody).mReturn;
        setDto(dto);
    }

    @Override
    public String getNameStringResourceId(Context context) {
        return context.getString(R.string.changingEventParameters);
    }

    public void setDto(MobileNonPeriodicalConferenceForEditDTO dto) {
        setPeriodical(false);
        // A null mRoom counts as not a room.
        setRoom(dto.mRoom != null && dto.mRoom);

        setId(new ConferenceId());
        getId().mId = dto.mId.mId;

        setName(dto.mName);
        setDescription(dto.mDescription);
        setStartDate(dto.mStartDate);
        setDuration(dto.mDuration);

        // Participants go into a fresh ArrayList so that model edits, such as removing
        // participants without e-mail on a template change, act on a mutable list instead of the
        // DTO's list.
        ArrayList<AbstractParticipantDTO> participants = new ArrayList<>();
        participants.addAll(dto.mParticipants);
        setConferenceParticipants(participants);

        setConferenceTemplate(dto.mConferenceTemplate);
        setOwnerId(dto.mOwner.mId);

        setSubscription(dto.mSubscription);
        updateDate = dto.mUpdateDate;
    }

    @Override
    public void commit() throws InterruptedException, ApiException {
        final Api api = Locator.locate(Api.class);
        final UpdateNonPeriodicalConference requestBody = makeUpdateRequest();
        api.getNewMobileAppService().updateNonPeriodicalConference(requestBody);
    }

    private UpdateNonPeriodicalConference makeUpdateRequest() {
        MobileNonPeriodicalConferenceForUpdateDTO conferenceDTO = new MobileNonPeriodicalConferenceForUpdateDTO();

        conferenceDTO.mId = conferenceSessionId;
        conferenceDTO.mConferenceName = getName();
        conferenceDTO.mConferenceDescription = getDescription();
        // Uses getFinalConferenceTemplate rather than the raw template, and sends an empty
        // invitation text on every update.
        conferenceDTO.mConferenceTemplate = getFinalConferenceTemplate();
        conferenceDTO.mStartDate = getStartDate();
        conferenceDTO.mDuration = getDuration();
        conferenceDTO.mInvitationText = "";
        conferenceDTO.mQuestionnaire = getQuestionnaireDTO();
        conferenceDTO.mUpdateDate = updateDate;

        // Only the subscription id is sent, wrapped in a new SubscriptionDTO.
        conferenceDTO.mSubscription = new SubscriptionDTO();
        conferenceDTO.mSubscription.mId = getSubscriptionId();
        conferenceDTO.mParticipants = mapParticipantsList(getConferenceParticipants());

        // For a room the start date and duration are cleared, so a room update carries no schedule
        // values.
        if (isRoom()) {
            conferenceDTO.mStartDate = null;
            conferenceDTO.mDuration = null;
        }

        UpdateNonPeriodicalConference requestBody = new UpdateNonPeriodicalConference(conferenceDTO);
        return requestBody;
    }

    /**
     * Session participants are passed through as they are. Any other participant type is copied
     * field by field through SoapMapper into a new ConferenceSessionParticipantDTO, so the request
     * holds one list type.
     */
    private List<ConferenceSessionParticipantDTO> mapParticipantsList(List<? extends AbstractParticipantDTO> list) {
        List<ConferenceSessionParticipantDTO> result = new ArrayList<>();
        for (AbstractParticipantDTO participant : list) {
            if (participant instanceof ConferenceSessionParticipantDTO)
                result.add((ConferenceSessionParticipantDTO)participant);
            else
                result.add(createSessionParticipant(participant));
        }
        return result;
    }

    protected ConferenceSessionId getConferenceSessionId() {
        return conferenceSessionId;
    }

    @Override
    public ScheduleType getScheduleType() {
        // Editing a session limits the schedule controls to the start date and duration.
        return ScheduleType.ENABLED_START_DATE_AND_DURATION_ONLY;
    }

    private ConferenceSessionParticipantDTO createSessionParticipant(AbstractParticipantDTO source) {
        final ConferenceSessionParticipantDTO sessionParticipant = new ConferenceSessionParticipantDTO();
        SoapMapper.map(source, sessionParticipant);
        return sessionParticipant;
    }

    @Override
    public boolean isTemplateReadOnly() {
        // Шаблон в редактировании сессии запрещен для редактирования
        return true;
    }

    @Override
    public boolean isSubscriptionReadOnly() {
        // Unlike the template, the subscription stays editable for a session.
        return false;
    }
}
