/*
 * Represents a non-periodical conference or room as returned for editing and converts it both ways
 * with a ksoap2 SoapObject. In each direction the superclass handles its own fields first.
 * saveToSoapObject then appends each non-null value, building a named child SoapObject for id,
 * template, each participant, owner, subscription and questionnaire through their own
 * saveToSoapObject. loadFromSoapObject walks the properties once, picks the field by element name,
 * and parses numbers and booleans from text with fixed fallbacks. Missing elements leave their
 * fields unset.
 */
package su.nornetia.meeting.soap.newMobileApp.dto;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * Non-periodical conference (or room) as loaded for editing.
 */
public class MobileNonPeriodicalConferenceForEditDTO extends IvcsDTO {

    public ConferenceSessionId mId;
    public String mName;
    public String mDescription;
    /**
     * After a load this is true only when the room text was "true" in any letter case.
     */
    public Boolean mRoom;
    /**
     * Dates are held as raw strings and passed through unchanged in both directions; nothing here
     * parses or checks their format.
     */
    public String mStartDate;
    public Long mDuration;
    public ConferenceTemplateDTO mConferenceTemplate;
    /**
     * Carried as repeated participants children; on load each one is appended in the order
     * received.
     */
    public List<ConferenceSessionParticipantDTO> mParticipants = new ArrayList<ConferenceSessionParticipantDTO>();
    public ProfileId mOwner;
    public SubscriptionDTO mSubscription;
    public String mInvitationText;
    public QuestionnaireDTO mQuestionnaire;
    /**
     * Saved under the same name it is read from, so an object that is loaded and then saved again
     * sends back the value it received.
     */
    public String mUpdateDate;

    public MobileNonPeriodicalConferenceForEditDTO() {
    }

    /**
     * Values are added in this method's order, after the superclass's fields. A null scalar or
     * nested field is omitted, and an empty list adds nothing.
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

        // save name
        if (mName != null) {
            aSoapObject.addProperty("name", mName);
        }

        // save description
        if (mDescription != null) {
            aSoapObject.addProperty("description", mDescription);
        }

        // save room
        if (mRoom != null) {
            aSoapObject.addProperty("room", mRoom);
        }

        // save startDate
        if (mStartDate != null) {
            aSoapObject.addProperty("startDate", mStartDate);
        }

        // save duration
        if (mDuration != null) {
            aSoapObject.addProperty("duration", mDuration);
        }

        // save conferenceTemplate
        if (mConferenceTemplate != null) {
            SoapObject mConferenceTemplateSoapObject = new SoapObject("", "conferenceTemplate");
            mConferenceTemplate.saveToSoapObject(mConferenceTemplateSoapObject);
            aSoapObject.addSoapObject(mConferenceTemplateSoapObject);
        }

        // save participants
        for (ConferenceSessionParticipantDTO value : mParticipants) {
            // Null entries are skipped, so a list holding a, null and b writes two participants
            // children.
            if (value != null) {
                SoapObject mParticipantsSoapObject = new SoapObject("", "participants");
                value.saveToSoapObject(mParticipantsSoapObject);
                aSoapObject.addSoapObject(mParticipantsSoapObject);
            }
        }

        // save owner
        if (mOwner != null) {
            SoapObject mOwnerSoapObject = new SoapObject("", "owner");
            mOwner.saveToSoapObject(mOwnerSoapObject);
            aSoapObject.addSoapObject(mOwnerSoapObject);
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

    }

    /**
     * Each element is handled on its own: an absent element leaves its field as before, and a
     * repeated single-valued element ends with the last occurrence.
     */
    @Override
    public void loadFromSoapObject(SoapObject aSoapObject) {
        super.loadFromSoapObject(aSoapObject);

        PropertyInfo info = new PropertyInfo();
        int count = aSoapObject.getPropertyCount();
        for (int i = 0; i < count; i++) {
            aSoapObject.getPropertyInfo(i, info);
            Object val = info.getValue();
            String name = info.name;
            // Nested children may come back with no property name. Their SoapObject name is used
            // instead so the name tests below still match them.
            if ((name == null) && (val instanceof SoapObject)) {
                name = ((SoapObject) val).getName();
            }

            if ("id".equals(name)) {
                ConferenceSessionId tId = createSoapObject(ConferenceSessionId.class, (SoapObject) val);
                tId.loadFromSoapObject((SoapObject) val);
                mId = tId;
            }
            if ("name".equals(name)) {
                if (!(val instanceof SoapObject)) {
                    mName = String.valueOf(val.toString());

                } else {
                    // A structure where text was expected becomes "", which differs from a missing
                    // element that leaves the field null.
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
            if ("room".equals(name)) {
                try {
                    // parseBoolean turns "TRUE" into true and "yes" or "1" into false.
                    mRoom = Boolean.parseBoolean(val.toString());
                } catch (java.lang.NumberFormatException e) {
                    mRoom = false;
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
                    // Text such as "abc" cannot be parsed, so duration becomes 0.
                    mDuration = Long.parseLong(val.toString());
                } catch (java.lang.NumberFormatException e) {
                    mDuration = 0L;
                }

            }
            if ("conferenceTemplate".equals(name)) {
                ConferenceTemplateDTO tConferenceTemplate = createSoapObject(ConferenceTemplateDTO.class, (SoapObject) val);
                tConferenceTemplate.loadFromSoapObject((SoapObject) val);
                mConferenceTemplate = tConferenceTemplate;
            }
            if ("participants".equals(name)) {
                // Each participants value is cast to SoapObject and filled into a fresh instance
                // before it is appended.
                ConferenceSessionParticipantDTO tParticipants = createSoapObject(ConferenceSessionParticipantDTO.class, (SoapObject) val);
                tParticipants.loadFromSoapObject((SoapObject) val);
                mParticipants.add(tParticipants);
            }
            if ("owner".equals(name)) {
                ProfileId tOwner = createSoapObject(ProfileId.class, (SoapObject) val);
                tOwner.loadFromSoapObject((SoapObject) val);
                mOwner = tOwner;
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

        }

    }

}
