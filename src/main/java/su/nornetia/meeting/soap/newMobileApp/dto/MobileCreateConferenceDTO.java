/*
 * Holds what is needed to create a conference or room and maps it onto a ksoap2 SoapObject in both
 * directions. saveToSoapObject lets the superclass write its fields first. It then adds each
 * non-null scalar as a simple property, and each nested DTO as a child SoapObject that it creates
 * and fills through that DTO's own saveToSoapObject. loadFromSoapObject reverses this: after the
 * superclass reads its part, it walks every property once and dispatches on the element name. As a
 * result, element order on the wire does not matter and unknown names are skipped.
 */
package su.nornetia.meeting.soap.newMobileApp.dto;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * Payload of a new conference or room.
 */
public class MobileCreateConferenceDTO extends IvcsDTO {

    public String mName;
    public String mDescription;
    public String mStartDate;
    public Long mDuration;
    public Boolean mPeriodical;
    public ScheduleDTO mSchedule;
    public ConferenceTemplateDTO mConferenceTemplate;
    public String mInvitationText;
    /**
     * Written as one conferenceParticipants child per non-null entry. Loading appends, so any
     * entries the list held before the load are kept.
     */
    public List<ConferenceParticipantDTO> mConferenceParticipants = new ArrayList<ConferenceParticipantDTO>();
    /**
     * Uses the same repeated-element form as the participant list, under the name tickets.
     */
    public List<TicketDTO> mTickets = new ArrayList<TicketDTO>();
    public SubscriptionId mSubscriptionId;
    /**
     * Travels under the element name questionnaireDTO in both directions, so save and load must
     * keep using that exact name.
     */
    public QuestionnaireDTO mQuestionnaireDTO;

    public MobileCreateConferenceDTO() {
    }

    /**
     * A null field is not written at all, so the receiver sees the element as absent rather than
     * empty. A list with no entries adds no elements.
     */
    @Override
    public void saveToSoapObject(SoapObject aSoapObject) {
        super.saveToSoapObject(aSoapObject);

        // save name
        if (mName != null) {
            aSoapObject.addProperty("name", mName);
        }

        // save description
        if (mDescription != null) {
            aSoapObject.addProperty("description", mDescription);
        }

        // save startDate
        if (mStartDate != null) {
            aSoapObject.addProperty("startDate", mStartDate);
        }

        // save duration
        if (mDuration != null) {
            aSoapObject.addProperty("duration", mDuration);
        }

        // save periodical
        if (mPeriodical != null) {
            aSoapObject.addProperty("periodical", mPeriodical);
        }

        // save schedule
        if (mSchedule != null) {
            // Each child object gets an empty namespace and the field's wire name. That name is
            // also what loadFromSoapObject matches on when reading the child back.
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

        // save invitationText
        if (mInvitationText != null) {
            aSoapObject.addProperty("invitationText", mInvitationText);
        }

        // save conferenceParticipants
        for (ConferenceParticipantDTO value : mConferenceParticipants) {
            // Null entries are dropped, so a list holding a, null and b produces two
            // conferenceParticipants children.
            if (value != null) {
                SoapObject mConferenceParticipantsSoapObject = new SoapObject("", "conferenceParticipants");
                value.saveToSoapObject(mConferenceParticipantsSoapObject);
                aSoapObject.addSoapObject(mConferenceParticipantsSoapObject);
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

        // save subscriptionId
        if (mSubscriptionId != null) {
            SoapObject mSubscriptionIdSoapObject = new SoapObject("", "subscriptionId");
            mSubscriptionId.saveToSoapObject(mSubscriptionIdSoapObject);
            aSoapObject.addSoapObject(mSubscriptionIdSoapObject);
        }

        // save questionnaireDTO
        if (mQuestionnaireDTO != null) {
            SoapObject mQuestionnaireDTOSoapObject = new SoapObject("", "questionnaireDTO");
            mQuestionnaireDTO.saveToSoapObject(mQuestionnaireDTOSoapObject);
            aSoapObject.addSoapObject(mQuestionnaireDTOSoapObject);
        }

    }

    /**
     * A field whose element is missing keeps its current value. A single-valued element that
     * appears twice ends with the value of the later occurrence.
     */
    @Override
    public void loadFromSoapObject(SoapObject aSoapObject) {
        super.loadFromSoapObject(aSoapObject);

        // One PropertyInfo is reused for every index. getPropertyInfo refills it each time, which
        // is why the value and name are copied into locals straight away.
        PropertyInfo info = new PropertyInfo();
        int count = aSoapObject.getPropertyCount();
        for (int i = 0; i < count; i++) {
            aSoapObject.getPropertyInfo(i, info);
            Object val = info.getValue();
            String name = info.name;
            if ((name == null) && (val instanceof SoapObject)) {
                name = ((SoapObject) val).getName();
            }

            if ("name".equals(name)) {
                // A string element that arrives as a nested SoapObject instead of a primitive
                // value becomes an empty string, not the structure's text.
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
            if ("startDate".equals(name)) {
                if (!(val instanceof SoapObject)) {
                    mStartDate = String.valueOf(val.toString());

                } else {
                    mStartDate = "";
                }

            }
            if ("duration".equals(name)) {
                try {
                    // Non-numeric text such as "abc" falls into the catch, and duration becomes 0.
                    mDuration = Long.parseLong(val.toString());
                } catch (java.lang.NumberFormatException e) {
                    mDuration = 0L;
                }

            }
            if ("periodical".equals(name)) {
                try {
                    // Boolean.parseBoolean gives true only for "true" in any letter case; "1",
                    // "yes" or an empty string all give false.
                    mPeriodical = Boolean.parseBoolean(val.toString());
                } catch (java.lang.NumberFormatException e) {
                    mPeriodical = false;
                }

            }
            if ("schedule".equals(name)) {
                // The value is cast to SoapObject, so this element has to arrive as a nested
                // structure. The instance from createSoapObject is filled from it before being
                // assigned.
                ScheduleDTO tSchedule = createSoapObject(ScheduleDTO.class, (SoapObject) val);
                tSchedule.loadFromSoapObject((SoapObject) val);
                mSchedule = tSchedule;
            }
            if ("conferenceTemplate".equals(name)) {
                ConferenceTemplateDTO tConferenceTemplate = createSoapObject(ConferenceTemplateDTO.class, (SoapObject) val);
                tConferenceTemplate.loadFromSoapObject((SoapObject) val);
                mConferenceTemplate = tConferenceTemplate;
            }
            if ("invitationText".equals(name)) {
                if (!(val instanceof SoapObject)) {
                    mInvitationText = String.valueOf(val.toString());

                } else {
                    mInvitationText = "";
                }

            }
            if ("conferenceParticipants".equals(name)) {
                ConferenceParticipantDTO tConferenceParticipants = createSoapObject(ConferenceParticipantDTO.class, (SoapObject) val);
                tConferenceParticipants.loadFromSoapObject((SoapObject) val);
                // Each conferenceParticipants element adds one entry in wire order. Three such
                // elements give three participants after any already present.
                mConferenceParticipants.add(tConferenceParticipants);
            }
            if ("tickets".equals(name)) {
                TicketDTO tTickets = createSoapObject(TicketDTO.class, (SoapObject) val);
                tTickets.loadFromSoapObject((SoapObject) val);
                mTickets.add(tTickets);
            }
            if ("subscriptionId".equals(name)) {
                SubscriptionId tSubscriptionId = createSoapObject(SubscriptionId.class, (SoapObject) val);
                tSubscriptionId.loadFromSoapObject((SoapObject) val);
                // As with the other nested fields, a repeated subscriptionId element replaces the
                // earlier one rather than accumulating.
                mSubscriptionId = tSubscriptionId;
            }
            if ("questionnaireDTO".equals(name)) {
                QuestionnaireDTO tQuestionnaireDTO = createSoapObject(QuestionnaireDTO.class, (SoapObject) val);
                tQuestionnaireDTO.loadFromSoapObject((SoapObject) val);
                mQuestionnaireDTO = tQuestionnaireDTO;
            }

        }

    }

}
