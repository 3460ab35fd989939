/*
 * Maps a conference as loaded for editing to and from a ksoap2 SoapObject. saveToSoapObject writes
 * the base-class part first, then every non-null field in a fixed order. Plain strings and the
 * duration become simple properties, while the id, template, schedule, subscription, questionnaire
 * and owner become nested elements in the empty namespace. Each participant and ticket becomes its
 * own repeated element. loadFromSoapObject reads the properties in any order and dispatches on the
 * tag name, nesting into the other DTOs through createSoapObject and their own loadFromSoapObject.
 * Tag names here differ from the update payload, for example "name" rather than "conferenceName".
 */
package su.nornetia.meeting.soap.newMobileApp.dto;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * Periodical conference as loaded for editing.
 */
public class MobileConferenceEditDTO extends IvcsDTO {

    public ConferenceId mId;
    public String mName;
    public String mDescription;
    public ConferenceTemplateDTO mConferenceTemplate;
    public ScheduleDTO mSchedule;
    /**
     * Kept as the raw text of the element; this class does no date parsing.
     */
    public String mStartDate;
    /**
     * Boxed so null can mean absent. A null duration is left out on save, and unparsable text
     * loads as 0.
     */
    public Long mDuration;
    public SubscriptionDTO mSubscription;
    public String mInvitationText;
    /**
     * Sent and read under the tag "questionnaireDTO", unlike the "questionnaire" tag of the update
     * payload.
     */
    public QuestionnaireDTO mQuestionnaireDTO;
    /**
     * Both lists start empty. Load appends one entry per matching tag and never clears them.
     */
    public List<ConferenceParticipantDTO> mParticipants = new ArrayList<ConferenceParticipantDTO>();
    public List<TicketDTO> mTickets = new ArrayList<TicketDTO>();
    public ProfileId mOwner;
    public String mUpdateDate;

    public MobileConferenceEditDTO() {
    }

    @Override
    public void saveToSoapObject(SoapObject aSoapObject) {
        super.saveToSoapObject(aSoapObject);

        // save id
        if (mId != null) {
            // Each complex field gets a fresh child element named after its tag, filled by the
            // nested object's own saveToSoapObject before it is attached.
            SoapObject mIdSoapObject = new SoapObject("", "id");
            mId.saveToSoapObject(mIdSoapObject);
            aSoapObject.addSoapObject(mIdSoapObject);
        }

        // save name
        if (mName != null) {
            aSoapObject.addProperty("name", mName);
        }

        // save description
        if (mDescription != null) {
            aSoapObject.addProperty("description", mDescription);
        }

        // save conferenceTemplate
        if (mConferenceTemplate != null) {
            SoapObject mConferenceTemplateSoapObject = new SoapObject("", "conferenceTemplate");
            mConferenceTemplate.saveToSoapObject(mConferenceTemplateSoapObject);
            aSoapObject.addSoapObject(mConferenceTemplateSoapObject);
        }

        // save schedule
        if (mSchedule != null) {
            SoapObject mScheduleSoapObject = new SoapObject("", "schedule");
            mSchedule.saveToSoapObject(mScheduleSoapObject);
            aSoapObject.addSoapObject(mScheduleSoapObject);
        }

        // save startDate
        if (mStartDate != null) {
            aSoapObject.addProperty("startDate", mStartDate);
        }

        // save duration
        if (mDuration != null) {
            // Added as the Long object itself, not as text; on load it is read back through its
            // string form.
            aSoapObject.addProperty("duration", mDuration);
        }

        // save subscription
        if (mSubscription != null) {
            SoapObject mSubscriptionSoapObject = new SoapObject("", "subscription");
            mSubscription.saveToSoapObject(mSubscriptionSoapObject);
            aSoapObject.addSoapObject(mSubscriptionSoapObject);
        }

        // save invitationText
        if (mInvitationText != null) {
            aSoapObject.addProperty("invitationText", mInvitationText);
        }

        // save questionnaireDTO
        if (mQuestionnaireDTO != null) {
            SoapObject mQuestionnaireDTOSoapObject = new SoapObject("", "questionnaireDTO");
            mQuestionnaireDTO.saveToSoapObject(mQuestionnaireDTOSoapObject);
            aSoapObject.addSoapObject(mQuestionnaireDTOSoapObject);
        }

        // save participants
        for (ConferenceParticipantDTO value : mParticipants) {
            if (value != null) {
                SoapObject mParticipantsSoapObject = new SoapObject("", "participants");
                value.saveToSoapObject(mParticipantsSoapObject);
                aSoapObject.addSoapObject(mParticipantsSoapObject);
            }
        }

        // save tickets
        for (TicketDTO value : mTickets) {
            if (value != null) {
                SoapObject mTicketsSoapObject = new SoapObject("", "tickets");
                value.saveToSoapObject(mTicketsSoapObject);
                aSoapObject.addSoapObject(mTicketsSoapObject);
            }
        }

        // save owner
        if (mOwner != null) {
            SoapObject mOwnerSoapObject = new SoapObject("", "owner");
            mOwner.saveToSoapObject(mOwnerSoapObject);
            aSoapObject.addSoapObject(mOwnerSoapObject);
        }

        // save updateDate
        if (mUpdateDate != null) {
            aSoapObject.addProperty("updateDate", mUpdateDate);
        }

    }

    @Override
    public void loadFromSoapObject(SoapObject aSoapObject) {
        super.loadFromSoapObject(aSoapObject);

        // A single PropertyInfo is refilled for each index, so its name and value are taken out
        // before the next call.
        PropertyInfo info = new PropertyInfo();
        int count = aSoapObject.getPropertyCount();
        for (int i = 0; i < count; i++) {
            aSoapObject.getPropertyInfo(i, info);
            Object val = info.getValue();
            String name = info.name;
            // Complex children may carry no property name, so their element name is used instead
            // and they still match.
            if ((name == null) && (val instanceof SoapObject)) {
                name = ((SoapObject) val).getName();
            }

            if ("id".equals(name)) {
                ConferenceId tId = createSoapObject(ConferenceId.class, (SoapObject) val);
                tId.loadFromSoapObject((SoapObject) val);
                mId = tId;
            }
            if ("name".equals(name)) {
                // A plain value gives its text; a complex value gives an empty string instead.
                if (!(val instanceof SoapObject)) {
                    mName = String.valueOf(val.toString());

                } else {
                    mName = "";
                }

            }
            if ("description".equals(name)) {
                if (!(val instanceof SoapObject)) {
                    mDescription = String.valueOf(val.toString());

                } else {
                    mDescription = "";
                }

            }
            if ("conferenceTemplate".equals(name)) {
                // The nested template is built by createSoapObject and then filled from the same
                // element by ConferenceTemplateDTO.loadFromSoapObject. A second
                // "conferenceTemplate" tag replaces the first.
                ConferenceTemplateDTO tConferenceTemplate = createSoapObject(ConferenceTemplateDTO.class, (SoapObject) val);
                tConferenceTemplate.loadFromSoapObject((SoapObject) val);
                mConferenceTemplate = tConferenceTemplate;
            }
            if ("schedule".equals(name)) {
                ScheduleDTO tSchedule = createSoapObject(ScheduleDTO.class, (SoapObject) val);
                tSchedule.loadFromSoapObject((SoapObject) val);
                mSchedule = tSchedule;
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
                    // Non-numeric or out-of-range text loads as 0. "3600" gives 3600, while "1.5"
                    // or "99999999999999999999" make parseLong throw NumberFormatException and
                    // fall back to 0L.
                    mDuration = Long.parseLong(val.toString());
                } catch (java.lang.NumberFormatException e) {
                    mDuration = 0L;
                }

            }
            if ("subscription".equals(name)) {
                SubscriptionDTO tSubscription = createSoapObject(SubscriptionDTO.class, (SoapObject) val);
                tSubscription.loadFromSoapObject((SoapObject) val);
                mSubscription = tSubscription;
            }
            if ("invitationText".equals(name)) {
                if (!(val instanceof SoapObject)) {
                    mInvitationText = String.valueOf(val.toString());

                } else {
                    mInvitationText = "";
                }

            }
            if ("questionnaireDTO".equals(name)) {
                QuestionnaireDTO tQuestionnaireDTO = createSoapObject(QuestionnaireDTO.class, (SoapObject) val);
                tQuestionnaireDTO.loadFromSoapObject((SoapObject) val);
                mQuestionnaireDTO = tQuestionnaireDTO;
            }
            if ("participants".equals(name)) {
                // Each "participants" element appends one participant. Existing entries stay, so
                // loading twice into the same instance doubles the list.
                ConferenceParticipantDTO tParticipants = createSoapObject(ConferenceParticipantDTO.class, (SoapObject) val);
                tParticipants.loadFromSoapObject((SoapObject) val);
                mParticipants.add(tParticipants);
            }
            if ("tickets".equals(name)) {
                TicketDTO tTickets = createSoapObject(TicketDTO.class, (SoapObject) val);
                tTickets.loadFromSoapObject((SoapObject) val);
                mTickets.add(tTickets);
            }
            if ("owner".equals(name)) {
                // The owner is expected as a complex element; a plain value would fail the cast
                // with ClassCastException.
                ProfileId tOwner = createSoapObject(ProfileId.class, (SoapObject) val);
                tOwner.loadFromSoapObject((SoapObject) val);
                mOwner = tOwner;
            }
            if ("updateDate".equals(name)) {
                // Same plain-or-complex rule as name; the date text is kept unparsed.
                if (!(val instanceof SoapObject)) {
                    mUpdateDate = String.valueOf(val.toString());

                } else {
                    mUpdateDate = "";
                }

            }

        }

    }

}
