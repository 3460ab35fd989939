/*
 * Carries the editable fields of a non-periodical conference for an update and maps them to and
 * from a ksoap2 SoapObject. Saving runs the superclass first, then writes each non-null scalar as
 * a property and each nested value as a child SoapObject built with its own saveToSoapObject;
 * participants are added last. Loading reads the superclass part, then passes once over the
 * properties and fills whichever field matches each element name.
 */
package su.nornetia.meeting.soap.newMobileApp.dto;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * Update payload of a non-periodical conference.
 */
public class MobileNonPeriodicalConferenceForUpdateDTO extends IvcsDTO {

    public ConferenceSessionId mId;
    /**
     * The wire name is conferenceName in both directions. A load that sees it as a nested
     * structure stores "".
     */
    public String mConferenceName;
    public String mConferenceDescription;
    public ConferenceTemplateDTO mConferenceTemplate;
    public String mStartDate;
    public Long mDuration;
    public String mInvitationText;
    public QuestionnaireDTO mQuestionnaire;
    /**
     * Sent exactly as held and read back as raw text; nothing here parses or changes it.
     */
    public String mUpdateDate;
    /**
     * Serialized as a nested subscription child built by the SubscriptionDTO's own
     * saveToSoapObject.
     */
    public SubscriptionDTO mSubscription;
    public List<ConferenceSessionParticipantDTO> mParticipants = new ArrayList<ConferenceSessionParticipantDTO>();

    public MobileNonPeriodicalConferenceForUpdateDTO() {
    }

    /**
     * Additions run in this method's order, from id to participants, after the base fields. Null
     * fields and null list entries produce nothing.
     */
    @Override
    public void saveToSoapObject(SoapObject aSoapObject) {
        super.saveToSoapObject(aSoapObject);

        // save id
        if (mId != null) {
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

        // save conferenceTemplate
        if (mConferenceTemplate != null) {
            SoapObject mConferenceTemplateSoapObject = new SoapObject("", "conferenceTemplate");
            mConferenceTemplate.saveToSoapObject(mConferenceTemplateSoapObject);
            aSoapObject.addSoapObject(mConferenceTemplateSoapObject);
        }

        // save startDate
        if (mStartDate != null) {
            aSoapObject.addProperty("startDate", mStartDate);
        }

        // save duration
        if (mDuration != null) {
            aSoapObject.addProperty("duration", mDuration);
        }

        // save invitationText
        if (mInvitationText != null) {
            aSoapObject.addProperty("invitationText", mInvitationText);
        }

        // save questionnaire
        if (mQuestionnaire != null) {
            SoapObject mQuestionnaireSoapObject = new SoapObject("", "questionnaire");
            mQuestionnaire.saveToSoapObject(mQuestionnaireSoapObject);
            aSoapObject.addSoapObject(mQuestionnaireSoapObject);
        }

        // save updateDate
        if (mUpdateDate != null) {
            aSoapObject.addProperty("updateDate", mUpdateDate);
        }

        // save subscription
        if (mSubscription != null) {
            SoapObject mSubscriptionSoapObject = new SoapObject("", "subscription");
            mSubscription.saveToSoapObject(mSubscriptionSoapObject);
            aSoapObject.addSoapObject(mSubscriptionSoapObject);
        }

        // save participants
        for (ConferenceSessionParticipantDTO value : mParticipants) {
            // With the list a, null and b, two participants children are written, a before b.
            if (value != null) {
                SoapObject mParticipantsSoapObject = new SoapObject("", "participants");
                value.saveToSoapObject(mParticipantsSoapObject);
                aSoapObject.addSoapObject(mParticipantsSoapObject);
            }
        }

    }

    /**
     * A missing element leaves its field unchanged; participants are appended rather than
     * replacing the list.
     */
    @Override
    public void loadFromSoapObject(SoapObject aSoapObject) {
        super.loadFromSoapObject(aSoapObject);

        // The single PropertyInfo is refilled by each getPropertyInfo call, so its value and name
        // are copied out before the next index.
        PropertyInfo info = new PropertyInfo();
        int count = aSoapObject.getPropertyCount();
        for (int i = 0; i < count; i++) {
            aSoapObject.getPropertyInfo(i, info);
            Object val = info.getValue();
            String name = info.name;
            // Unnamed nested children take their element name, so for example an unnamed id child
            // still reaches the id branch.
            if ((name == null) && (val instanceof SoapObject)) {
                name = ((SoapObject) val).getName();
            }

            if ("id".equals(name)) {
                // The id value is cast to SoapObject and must arrive as a structure.
                ConferenceSessionId tId = createSoapObject(ConferenceSessionId.class, (SoapObject) val);
                tId.loadFromSoapObject((SoapObject) val);
                mId = tId;
            }
            if ("conferenceName".equals(name)) {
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
            if ("conferenceTemplate".equals(name)) {
                ConferenceTemplateDTO tConferenceTemplate = createSoapObject(ConferenceTemplateDTO.class, (SoapObject) val);
                tConferenceTemplate.loadFromSoapObject((SoapObject) val);
                mConferenceTemplate = tConferenceTemplate;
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
                    mDuration = Long.parseLong(val.toString());
                } catch (java.lang.NumberFormatException e) {
                    // Text that is not a whole number, such as "abc", gives a duration of 0.
                    mDuration = 0L;
                }

            }
            if ("invitationText".equals(name)) {
                if (!(val instanceof SoapObject)) {
                    mInvitationText = String.valueOf(val.toString());

                } else {
                    mInvitationText = "";
                }

            }
            if ("questionnaire".equals(name)) {
                QuestionnaireDTO tQuestionnaire = createSoapObject(QuestionnaireDTO.class, (SoapObject) val);
                tQuestionnaire.loadFromSoapObject((SoapObject) val);
                mQuestionnaire = tQuestionnaire;
            }
            if ("updateDate".equals(name)) {
                if (!(val instanceof SoapObject)) {
                    mUpdateDate = String.valueOf(val.toString());

                } else {
                    mUpdateDate = "";
                }

            }
            if ("subscription".equals(name)) {
                SubscriptionDTO tSubscription = createSoapObject(SubscriptionDTO.class, (SoapObject) val);
                tSubscription.loadFromSoapObject((SoapObject) val);
                mSubscription = tSubscription;
            }
            if ("participants".equals(name)) {
                ConferenceSessionParticipantDTO tParticipants = createSoapObject(ConferenceSessionParticipantDTO.class, (SoapObject) val);
                tParticipants.loadFromSoapObject((SoapObject) val);
                // Loading the same SoapObject twice into one instance leaves each participant in
                // the list twice, because nothing clears it first.
                mParticipants.add(tParticipants);
            }

        }

    }

}
