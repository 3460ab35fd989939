/*
 * Builds and reads the SOAP form of a conference update. It mirrors the edit DTO but uses its own
 * tag names ("conferenceName", "conferenceDescription", "questionnaire") and splits tickets into
 * added, removed and updated lists. saveToSoapObject lets the base class write first, then adds
 * each non-null field in a fixed order: simple values as properties, nested DTOs as child elements
 * in the empty namespace. loadFromSoapObject walks every property, resolves its tag name and
 * routes it to the matching field, so input order does not matter and other tags are passed over
 * here. The three ticket lists all hold TicketDTO and are told apart only by tag.
 */
package su.nornetia.meeting.soap.newMobileApp.dto;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * Periodical conference update payload; tickets are sent as added, removed and updated lists.
 */
public class MobileConferenceForUpdateDTO extends IvcsDTO {

    public ConferenceId mId;
    /**
     * The wire tag is "conferenceName", not "name" as in MobileConferenceEditDTO, so the two
     * classes cannot read each other's output for this field.
     */
    public String mConferenceName;
    public String mConferenceDescription;
    public String mStartDate;
    /**
     * Null means unset and is left out on save.
     */
    public Long mDuration;
    public ScheduleDTO mSchedule;
    public ConferenceTemplateDTO mConferenceTemplate;
    public SubscriptionDTO mSubscription;
    /**
     * Sent under "questionnaire"; the edit DTO uses "questionnaireDTO".
     */
    public QuestionnaireDTO mQuestionnaire;
    public String mInvitationText;
    /**
     * All list fields start empty and are never replaced, only appended to on load.
     */
    public List<ConferenceParticipantDTO> mParticipants = new ArrayList<ConferenceParticipantDTO>();
    public String mUpdateDate;
    /**
     * Each list's entries go out under their own repeated tag: "addedTickets", "removedTickets" or
     * "updatedTickets".
     */
    public List<TicketDTO> mAddedTickets = new ArrayList<TicketDTO>();
    public List<TicketDTO> mRemovedTickets = new ArrayList<TicketDTO>();
    public List<TicketDTO> mUpdatedTickets = new ArrayList<TicketDTO>();

    public MobileConferenceForUpdateDTO() {
    }

    @Override
    public void saveToSoapObject(SoapObject aSoapObject) {
        super.saveToSoapObject(aSoapObject);

        // save id
        if (mId != null) {
            // Each nested object gets a fresh child element in the empty namespace, named by its
            // tag, and fills it with its own saveToSoapObject.
            SoapObject mIdSoapObject = new SoapObject("", "id");
            mId.saveToSoapObject(mIdSoapObject);
            aSoapObject.addSoapObject(mIdSoapObject);
        }

        // save conferenceName
        if (mConferenceName != null) {
            aSoapObject.addProperty("conferenceName", mConferenceName);
        }

        // save conferenceDescription
        if (mConferenceDescription != null) {
            aSoapObject.addProperty("conferenceDescription", mConferenceDescription);
        }

        // save startDate
        if (mStartDate != null) {
            aSoapObject.addProperty("startDate", mStartDate);
        }

        // save duration
        if (mDuration != null) {
            // The Long is added as an object, not as text; load parses it back from its string
            // form.
            aSoapObject.addProperty("duration", mDuration);
        }

        // save schedule
        if (mSchedule != null) {
            SoapObject mScheduleSoapObject = new SoapObject("", "schedule");
            mSchedule.saveToSoapObject(mScheduleSoapObject);
            aSoapObject.addSoapObject(mScheduleSoapObject);
        }

        // save conferenceTemplate
        if (mConferenceTemplate != null) {
            SoapObject mConferenceTemplateSoapObject = new SoapObject("", "conferenceTemplate");
            mConferenceTemplate.saveToSoapObject(mConferenceTemplateSoapObject);
            aSoapObject.addSoapObject(mConferenceTemplateSoapObject);
        }

        // save subscription
        if (mSubscription != null) {
            SoapObject mSubscriptionSoapObject = new SoapObject("", "subscription");
            mSubscription.saveToSoapObject(mSubscriptionSoapObject);
            aSoapObject.addSoapObject(mSubscriptionSoapObject);
        }

        // save questionnaire
        if (mQuestionnaire != null) {
            SoapObject mQuestionnaireSoapObject = new SoapObject("", "questionnaire");
            mQuestionnaire.saveToSoapObject(mQuestionnaireSoapObject);
            aSoapObject.addSoapObject(mQuestionnaireSoapObject);
        }

        // save invitationText
        if (mInvitationText != null) {
            aSoapObject.addProperty("invitationText", mInvitationText);
        }

        // save participants
        for (ConferenceParticipantDTO value : mParticipants) {
            // Null participants are skipped, so a list [a, null, b] yields two "participants"
            // elements, a then b.
            if (value != null) {
                SoapObject mParticipantsSoapObject = new SoapObject("", "participants");
                value.saveToSoapObject(mParticipantsSoapObject);
                aSoapObject.addSoapObject(mParticipantsSoapObject);
            }
        }

        // save updateDate
        if (mUpdateDate != null) {
            aSoapObject.addProperty("updateDate", mUpdateDate);
        }

        // save addedTickets
        for (TicketDTO value : mAddedTickets) {
            // Added, removed and updated tickets are written in that order, one element per
            // non-null ticket. A ticket held in two lists is written once per list.
            if (value != null) {
                SoapObject mAddedTicketsSoapObject = new SoapObject("", "addedTickets");
                value.saveToSoapObject(mAddedTicketsSoapObject);
                aSoapObject.addSoapObject(mAddedTicketsSoapObject);
            }
        }

        // save removedTickets
        for (TicketDTO value : mRemovedTickets) {
            if (value != null) {
                SoapObject mRemovedTicketsSoapObject = new SoapObject("", "removedTickets");
                value.saveToSoapObject(mRemovedTicketsSoapObject);
                aSoapObject.addSoapObject(mRemovedTicketsSoapObject);
            }
        }

        // save updatedTickets
        for (TicketDTO value : mUpdatedTickets) {
            if (value != null) {
                SoapObject mUpdatedTicketsSoapObject = new SoapObject("", "updatedTickets");
                value.saveToSoapObject(mUpdatedTicketsSoapObject);
                aSoapObject.addSoapObject(mUpdatedTicketsSoapObject);
            }
        }

    }

    @Override
    public void loadFromSoapObject(SoapObject aSoapObject) {
        super.loadFromSoapObject(aSoapObject);

        // One PropertyInfo is reused. getPropertyInfo overwrites it on each index, so name and
        // value are read out at once.
        PropertyInfo info = new PropertyInfo();
        int count = aSoapObject.getPropertyCount();
        for (int i = 0; i < count; i++) {
            aSoapObject.getPropertyInfo(i, info);
            Object val = info.getValue();
            String name = info.name;
            // Nameless complex children fall back to their element name so they reach the tag
            // checks below.
            if ((name == null) && (val instanceof SoapObject)) {
                name = ((SoapObject) val).getName();
            }

            if ("id".equals(name)) {
                // The "id" value must be a complex element; a plain value fails the cast with
                // ClassCastException.
                ConferenceId tId = createSoapObject(ConferenceId.class, (SoapObject) val);
                tId.loadFromSoapObject((SoapObject) val);
                mId = tId;
            }
            if ("conferenceName".equals(name)) {
                // A plain value gives its text; a complex value under this tag gives an empty
                // string.
                if (!(val instanceof SoapObject)) {
                    mConferenceName = String.valueOf(val.toString());

                } else {
                    mConferenceName = "";
                }

            }
            if ("conferenceDescription".equals(name)) {
                if (!(val instanceof SoapObject)) {
                    mConferenceDescription = String.valueOf(val.toString());

                } else {
                    mConferenceDescription = "";
                }

            }
            if ("startDate".equals(name)) {
                if (!(val instanceof SoapObject)) {
                    mStartDate = String.valueOf(val.toString());

                } else {
                    mStartDate = "";
                }

            }
            if ("duration".equals(name)) {
                try {
                    // Unparsable or out-of-range text loads as 0L. "90" gives 90, while "abc"
                    // throws NumberFormatException and falls back to 0.
                    mDuration = Long.parseLong(val.toString());
                } catch (java.lang.NumberFormatException e) {
                    mDuration = 0L;
                }

            }
            if ("schedule".equals(name)) {
                // Each complex field is created via createSoapObject, then filled from the same
                // element. A repeated tag replaces the earlier object.
                ScheduleDTO tSchedule = createSoapObject(ScheduleDTO.class, (SoapObject) val);
                tSchedule.loadFromSoapObject((SoapObject) val);
                mSchedule = tSchedule;
            }
            if ("conferenceTemplate".equals(name)) {
                ConferenceTemplateDTO tConferenceTemplate = createSoapObject(ConferenceTemplateDTO.class, (SoapObject) val);
                tConferenceTemplate.loadFromSoapObject((SoapObject) val);
                mConferenceTemplate = tConferenceTemplate;
            }
            if ("subscription".equals(name)) {
                SubscriptionDTO tSubscription = createSoapObject(SubscriptionDTO.class, (SoapObject) val);
                tSubscription.loadFromSoapObject((SoapObject) val);
                mSubscription = tSubscription;
            }
            if ("questionnaire".equals(name)) {
                QuestionnaireDTO tQuestionnaire = createSoapObject(QuestionnaireDTO.class, (SoapObject) val);
                tQuestionnaire.loadFromSoapObject((SoapObject) val);
                mQuestionnaire = tQuestionnaire;
            }
            if ("invitationText".equals(name)) {
                if (!(val instanceof SoapObject)) {
                    mInvitationText = String.valueOf(val.toString());

                } else {
                    mInvitationText = "";
                }

            }
            if ("participants".equals(name)) {
                // Appends, so loading into an already filled instance keeps the old participants
                // and adds the new ones.
                ConferenceParticipantDTO tParticipants = createSoapObject(ConferenceParticipantDTO.class, (SoapObject) val);
                tParticipants.loadFromSoapObject((SoapObject) val);
                mParticipants.add(tParticipants);
            }
            if ("updateDate".equals(name)) {
                // updateDate is kept as raw text, with the same empty-string rule for a complex
                // value.
                if (!(val instanceof SoapObject)) {
                    mUpdateDate = String.valueOf(val.toString());

                } else {
                    mUpdateDate = "";
                }

            }
            if ("addedTickets".equals(name)) {
                // The tag alone picks the list, and entries keep their input order within each
                // list. A round trip through saveToSoapObject therefore keeps the three lists
                // apart.
                TicketDTO tAddedTickets = createSoapObject(TicketDTO.class, (SoapObject) val);
                tAddedTickets.loadFromSoapObject((SoapObject) val);
                mAddedTickets.add(tAddedTickets);
            }
            if ("removedTickets".equals(name)) {
                TicketDTO tRemovedTickets = createSoapObject(TicketDTO.class, (SoapObject) val);
                tRemovedTickets.loadFromSoapObject((SoapObject) val);
                mRemovedTickets.add(tRemovedTickets);
            }
            if ("updatedTickets".equals(name)) {
                TicketDTO tUpdatedTickets = createSoapObject(TicketDTO.class, (SoapObject) val);
                tUpdatedTickets.loadFromSoapObject((SoapObject) val);
                mUpdatedTickets.add(tUpdatedTickets);
            }

        }

    }

}
