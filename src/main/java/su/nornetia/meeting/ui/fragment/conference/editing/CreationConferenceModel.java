/*
 * Model for a conference that does not exist yet. It starts with the given start date and a
 * one-hour duration, and loading adds the signed-in user as moderator. Contacts are added as
 * speakers, and participants built from aggregators are converted to the server type when the
 * request is built. commit sends one createConference request built from the base-class state.
 * startImmediately sends the same request, then looks up, joins and starts the new session and
 * returns its id. The overrides at the end make every creation field editable and mark the user as
 * owner.
 */
package su.nornetia.meeting.ui.fragment.conference.editing;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.util.ArrayList;
import java.util.List;

import su.nornetia.meeting.R;
import su.nornetia.meeting.api.Api;
import su.nornetia.meeting.api.ApiException;
import su.nornetia.meeting.soap.ParticipantAggregator;
import su.nornetia.meeting.soap.conference.ConferenceWebServiceSoapBinding;
import su.nornetia.meeting.soap.conference.dto.ConferenceSessionId;
import su.nornetia.meeting.soap.conference.dto.GetConferenceSessionJoinInfo;
import su.nornetia.meeting.soap.conference.dto.GetConferenceSessionJoinInfoResponse;
import su.nornetia.meeting.soap.conference.dto.JoinConferenceSession;
import su.nornetia.meeting.soap.conference.dto.StartCurrentConferenceSession;
import su.nornetia.meeting.soap.contact.ContactWebServiceSoapBinding;
import su.nornetia.meeting.soap.contact.dto.ContactId;
import su.nornetia.meeting.soap.contact.dto.GetContact;
import su.nornetia.meeting.soap.contact.dto.GetContactResponse;
import su.nornetia.meeting.soap.contact.dto.MobileContactDTO;
import su.nornetia.meeting.soap.login.dto.ProfileDTO;
import su.nornetia.meeting.soap.newMobileApp.NewMobileAppWebServiceSoapBinding;
import su.nornetia.meeting.soap.newMobileApp.dto.AbstractParticipantDTO;
import su.nornetia.meeting.soap.newMobileApp.dto.ConferenceParticipantDTO;
import su.nornetia.meeting.soap.newMobileApp.dto.ConferenceRoleType;
import su.nornetia.meeting.soap.newMobileApp.dto.CreateConference;
import su.nornetia.meeting.soap.newMobileApp.dto.CreateConferenceResponse;
import su.nornetia.meeting.soap.newMobileApp.dto.MobileCreateConferenceDTO;
import su.nornetia.meeting.soap.newMobileApp.dto.ProfileId;
import su.nornetia.meeting.util.Debug;
import su.nornetia.meeting.util.Locator;
import su.nornetia.meeting.util.SoapMapper;
import su.nornetia.meeting.util.sosm.SosmDataBuilder;

public class CreationConferenceModel extends ConferenceModel implements ConferenceModel.FastStartInterface
{
    public CreationConferenceModel(String startDate)
    {
        setStartDate(startDate);
        // Duration is in milliseconds: HOUR_IN_MILLIS is 3,600,000.
        setDuration(DateUtils.HOUR_IN_MILLIS);
    }

    @Override
    protected void onLoad() throws InterruptedException, ApiException
    {
        // The owner is set only when profile info is available. createUserParticipant below reads
        // the profile again after waiting for the session token.
        ProfileDTO profileInfo = Locator.locate(Api.class).getProfileInfo();
        if (profileInfo != null)
            setOwnerId(profileInfo.mId.mId);

        addConferenceParticipant(createUserParticipant());
    }

    @Override
    public String getNameStringResourceId(Context context)
    {
        return context.getResources().getString(R.string.newEvent);
    }

    /**
     * Makes a blocking SOAP call on the caller's thread. If it fails, the error is logged and no
     * participant is added, and an interrupt is re-flagged on the thread so callers can still see
     * it.
     */
    public void addParticipantByContactId(String contactId)
    {
        try
        {
            ContactWebServiceSoapBinding contactService = Locator.locate(Api.class).getContactService();

            ContactId contactId1 = new ContactId();
            contactId1.mId = contactId;
            GetContactResponse getContactResponse = contactService.getContact(new GetContact(contactId1));
            // A lookup with no contact in the response adds nothing.
            if (getContactResponse.mReturn != null)
                addConferenceParticipant(createParticipantFromContact(getContactResponse.mReturn));
        }
        catch (InterruptedException | ApiException exception)
        {
            if (exception instanceof InterruptedException)
                Thread.currentThread().interrupt();
            Debug.log(exception);
        }
    }

    /**
     * Contacts join as speakers. The profile id is copied only when the contact has one, so
     * contacts known only by name and email still produce a participant.
     */
    private static AbstractParticipantDTO createParticipantFromContact(MobileContactDTO contactDTO)
    {
        ConferenceParticipantDTO conferenceParticipantDTO = new ConferenceParticipantDTO();
        conferenceParticipantDTO.mRoles = new ArrayList<>();
        conferenceParticipantDTO.mRoles.add(new ConferenceRoleType(ConferenceRoleType.Value.SPEAKER));
        if (contactDTO.mProfileId != null)
        {
            conferenceParticipantDTO.mProfileId = new ProfileId();
            conferenceParticipantDTO.mProfileId.mId = contactDTO.mProfileId.mId;
        }
        conferenceParticipantDTO.mEmail = contactDTO.mEmail;
        conferenceParticipantDTO.mName = contactDTO.mName;

        return conferenceParticipantDTO;
    }

    /**
     * Waits for a session token before asking for the profile. The user becomes moderator, and the
     * email is an empty string when the profile has no primary email.
     */
    private static AbstractParticipantDTO createUserParticipant() throws ApiException, InterruptedException
    {
        Api api = Locator.locate(Api.class);
        api.getSessionTokenOrWaitForIt();

        ProfileDTO profileInfo = api.getProfileInfo();
        ConferenceParticipantDTO conferenceParticipantDTO = new ConferenceParticipantDTO();
        conferenceParticipantDTO.mRoles = new ArrayList<>();
        conferenceParticipantDTO.mRoles.add(new ConferenceRoleType(ConferenceRoleType.Value.MODERATOR));
        conferenceParticipantDTO.mProfileId = new ProfileId();
        conferenceParticipantDTO.mProfileId.mId = profileInfo.mId.mId;
        conferenceParticipantDTO.mName = profileInfo.mName;
        conferenceParticipantDTO.mEmail = (profileInfo.mPrimaryEmail != null ? profileInfo.mPrimaryEmail.mContent : "");
        return conferenceParticipantDTO;
    }

    /**
     * Produces the base DTO type with an empty role list. mapConferenceParticipants converts it to
     * ConferenceParticipantDTO later. The phone number is copied only here.
     */
    public static AbstractParticipantDTO createParticipantFromAggregator(ParticipantAggregator participantAggregator)
    {
        AbstractParticipantDTO conferenceParticipantDTO = new AbstractParticipantDTO();
        conferenceParticipantDTO.mRoles = new ArrayList<>();
        if (participantAggregator.getProfileId() != null)
        {
            conferenceParticipantDTO.mProfileId = new ProfileId();
            conferenceParticipantDTO.mProfileId.mId = participantAggregator.getProfileId().mId;
        }
        conferenceParticipantDTO.mName = participantAggregator.getName();
        conferenceParticipantDTO.mEmail = participantAggregator.getEmail();
        conferenceParticipantDTO.mPhone = participantAggregator.getPhone();
        return conferenceParticipantDTO;
    }

    @Override
    public void commit() throws InterruptedException, ApiException
    {
        // Create conference
        NewMobileAppWebServiceSoapBinding service = Locator.locate(Api.class).getNewMobileAppService();

        MobileCreateConferenceDTO mobileCreateConferenceDTO = getMobileCreateConferenceDTO();
        CreateConference createConference = new CreateConference(mobileCreateConferenceDTO);
        final Resources resources = Locator.locate(Application.class).getResources();
        // When the enableSosm resource flag is on, the extra header and the cookie are set on the
        // service before the call.
        if (resources.getBoolean(R.bool.enableSosm))
        {
            service.setSosmHeaderContent(SosmDataBuilder.getHeaderForCreateConference());
            service.setCookieHeader();
        }
        // The response is not used; startImmediately reads it for the conference number.
        service.createConference(createConference);
    }

    /**
     * Collects the request from the base-class state; commit and startImmediately both build their
     * request here.
     */
    protected MobileCreateConferenceDTO getMobileCreateConferenceDTO()
    {
        MobileCreateConferenceDTO mobileCreateConferenceDTO = new MobileCreateConferenceDTO();
        mobileCreateConferenceDTO.mPeriodical = isPeriodical();
        mobileCreateConferenceDTO.mSchedule = getSchedule();
        mobileCreateConferenceDTO.mConferenceTemplate = getFinalConferenceTemplate();
        // Only the template's id is cleared; its other settings go to the server with the new
        // conference.
        mobileCreateConferenceDTO.mConferenceTemplate.mId = null;
        mobileCreateConferenceDTO.mInvitationText = getInvitationText();
        mobileCreateConferenceDTO.mConferenceParticipants = mapConferenceParticipants();
        mobileCreateConferenceDTO.mTickets = getTickets();
        mobileCreateConferenceDTO.mSubscriptionId = getSubscriptionId();
        mobileCreateConferenceDTO.mName = getName();
        mobileCreateConferenceDTO.mDescription = getDescription();
        mobileCreateConferenceDTO.mStartDate = getStartDate();
        mobileCreateConferenceDTO.mDuration = getDuration();
        mobileCreateConferenceDTO.mQuestionnaireDTO = getQuestionnaireDTO();
        return mobileCreateConferenceDTO;
    }
    /**
     * Keeps the participant order. Entries that are already ConferenceParticipantDTO are passed
     * through unchanged, and others, such as those built from an aggregator, are copied field by
     * field with SoapMapper into a new ConferenceParticipantDTO.
     */
    private List<ConferenceParticipantDTO> mapConferenceParticipants()
    {
        List<ConferenceParticipantDTO> participantsDTOs = new ArrayList<>();
        for (AbstractParticipantDTO participantDTO : super.getConferenceParticipants())
        {
            if (participantDTO instanceof ConferenceParticipantDTO)
            {
                participantsDTOs.add((ConferenceParticipantDTO) participantDTO);
            }
            else
            {
                ConferenceParticipantDTO conferenceParticipantDTO = new ConferenceParticipantDTO();
                SoapMapper.map(participantDTO, conferenceParticipantDTO);
                participantsDTOs.add(conferenceParticipantDTO);
            }
        }
        return participantsDTOs;
    }

    /**
     * A conference being created always belongs to the current user.
     */
    @Override
    public boolean isOwner()
    {
        return true;
    }

    @Override
    public boolean isSubscriptionReadOnly()
    {
        return false;
    }

    @Override
    public boolean isTemplateReadOnly()
    {
        return false;
    }

    @Override
    public ScheduleType getScheduleType() {
        return ScheduleType.ENABLED;
    }

    /**
     * Four calls run in order: create, look up join info by the new conference number, join that
     * session, then start the current session. A failure at any step throws, and the conference
     * may already exist by then.
     */
    @Override
    public String startImmediately() throws ApiException, InterruptedException
    {
        MobileCreateConferenceDTO mobileCreateConferenceDTO = getMobileCreateConferenceDTO();
        CreateConference createConference = new CreateConference(mobileCreateConferenceDTO);
        String conferenceSessionIdValue;
        NewMobileAppWebServiceSoapBinding service = Locator.locate(Api.class).getNewMobileAppService();
        final Resources resources = Locator.locate(Application.class).getResources();
        if (resources.getBoolean(R.bool.enableSosm))
        {
            // Uses the header for starting a new conference rather than the one for creating it,
            // under the same resource flag.
            service.setSosmHeaderContent(SosmDataBuilder.getHeaderForStartNewConference());
            service.setCookieHeader();
        }
        CreateConferenceResponse createConferenceResponse = service.createConference(createConference);

        GetConferenceSessionJoinInfo getConferenceSessionJoinInfo = new GetConferenceSessionJoinInfo(createConferenceResponse.mReturn.mConferenceNumber);
        ConferenceWebServiceSoapBinding conferenceWebServiceSoapBinding = Locator.locate(Api.class).getConferenceService();
        GetConferenceSessionJoinInfoResponse getConferenceSessionJoinInfoResponse = conferenceWebServiceSoapBinding.getConferenceSessionJoinInfo(getConferenceSessionJoinInfo);
        ConferenceSessionId conferenceSessionId = getConferenceSessionJoinInfoResponse.mReturn.mConferenceSessionInfo.mId;
        JoinConferenceSession joinConferenceSession = new JoinConferenceSession(conferenceSessionId);
        // startCurrentConferenceSession takes no id, so it acts on whatever session this join made
        // current. The join must come first.
        conferenceWebServiceSoapBinding.joinConferenceSession(joinConferenceSession, null);
        StartCurrentConferenceSession startCurrentConferenceSession = new StartCurrentConferenceSession();
        conferenceWebServiceSoapBinding.startCurrentConferenceSession(startCurrentConferenceSession);

        conferenceSessionIdValue = conferenceSessionId.mId;

        return conferenceSessionIdValue;
    }
}
