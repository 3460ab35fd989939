/*
 * Carries a room's editable settings between the client and a SOAP service: identifiers, text,
 * number and flag fields, a participant list, nested subscription and questionnaire objects, an
 * audio translation value and two passcodes. saveToSoapObject writes the base-class properties
 * first, then each non-null field in a fixed order, nesting complex values as child SoapObjects
 * named after the field. loadFromSoapObject scans every property of an incoming object once and
 * dispatches on its name, so properties may arrive in any order. A repeated name overwrites a
 * single field but appends to the participant list.
 */
package su.nornetia.meeting.soap.newMobileApp.dto;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class EditRoomDTO extends IvcsDTO {

    public ConferenceSessionId mConferenceSessionId;
    public ConferenceId mConferenceId;
    public String mName;
    public String mDescription;
    public Long mConferenceNumber;
    public Boolean mIsAudioRoom;
    public String mAudioRoomPhone;
    /**
     * Starts as an empty list so save and load can iterate and append without a null check; load
     * appends without clearing, so loading into the same instance twice keeps the earlier
     * participants.
     */
    public List<ConferenceSessionParticipantDTO> mParticipants = new ArrayList<ConferenceSessionParticipantDTO>();
    public SubscriptionDTO mSubscription;
    public QuestionnaireDTO mQuestionnaireDTO;
    /**
     * Sent as its text form under "audioTranslation" rather than as a nested element.
     */
    public ConferenceTemplateAudioTranslationType mAudioTranslation;
    public String mGuestPasscode;
    public String mSpeakerPasscode;

    public EditRoomDTO() {
    }

    @Override
     public void saveToSoapObject(SoapObject aSoapObject) {
        super.saveToSoapObject(aSoapObject);

        // save conferenceSessionId
        if (mConferenceSessionId != null) {
            // Each nested child gets an empty namespace and the element name that
            // loadFromSoapObject matches on, so these strings must stay in step with the checks
            // there.
            SoapObject mConferenceSessionIdSoapObject = new SoapObject("", "conferenceSessionId");
            mConferenceSessionId.saveToSoapObject(mConferenceSessionIdSoapObject);
            aSoapObject.addSoapObject(mConferenceSessionIdSoapObject);
        }

        // save conferenceId
        if (mConferenceId != null) {
            SoapObject mConferenceIdSoapObject = new SoapObject("", "conferenceId");
            mConferenceId.saveToSoapObject(mConferenceIdSoapObject);
            aSoapObject.addSoapObject(mConferenceIdSoapObject);
        }

        // save name
        if (mName != null) {
            aSoapObject.addProperty("name", mName);
        }

        // save description
        if (mDescription != null) {
            aSoapObject.addProperty("description", mDescription);
        }

        // save conferenceNumber
        if (mConferenceNumber != null) {
            aSoapObject.addProperty("conferenceNumber", mConferenceNumber);
        }

        // save isAudioRoom
        if (mIsAudioRoom != null) {
            aSoapObject.addProperty("isAudioRoom", mIsAudioRoom);
        }

        // save audioRoomPhone
        if (mAudioRoomPhone != null) {
            aSoapObject.addProperty("audioRoomPhone", mAudioRoomPhone);
        }

        // save participants
        for (ConferenceSessionParticipantDTO value : mParticipants) {
            if (value != null) {
                SoapObject mParticipantsSoapObject = new SoapObject("", "participants");
                value.saveToSoapObject(mParticipantsSoapObject);
                aSoapObject.addSoapObject(mParticipantsSoapObject);
            }
        }

        // save subscription
        if (mSubscription != null) {
            SoapObject mSubscriptionSoapObject = new SoapObject("", "subscription");
            mSubscription.saveToSoapObject(mSubscriptionSoapObject);
            aSoapObject.addSoapObject(mSubscriptionSoapObject);
        }

        // save questionnaireDTO
        if (mQuestionnaireDTO != null) {
            SoapObject mQuestionnaireDTOSoapObject = new SoapObject("", "questionnaireDTO");
            mQuestionnaireDTO.saveToSoapObject(mQuestionnaireDTOSoapObject);
            aSoapObject.addSoapObject(mQuestionnaireDTOSoapObject);
        }

        // save audioTranslation
        if (mAudioTranslation != null) {
            // Goes out as text via saveToString; load rebuilds it with loadFromString.
            aSoapObject.addProperty("audioTranslation", mAudioTranslation.saveToString());
        }

        // save guestPasscode
        if (mGuestPasscode != null) {
            aSoapObject.addProperty("guestPasscode", mGuestPasscode);
        }

        // save speakerPasscode
        if (mSpeakerPasscode != null) {
            aSoapObject.addProperty("speakerPasscode", mSpeakerPasscode);
        }

    }

    @Override
     public void loadFromSoapObject(SoapObject aSoapObject) {
        super.loadFromSoapObject(aSoapObject);

        PropertyInfo info = new PropertyInfo();
        int count = aSoapObject.getPropertyCount();
        for (int i = 0; i < count; i++) {
            aSoapObject.getPropertyInfo(i, info);
            Object val = info.getValue();
            String name = info.name;
            // Properties added with addSoapObject can arrive without a property name, so the
            // child's element name stands in for it; plain properties keep their property name.
            if ((name == null) && (val instanceof SoapObject)) {
                name = ((SoapObject) val).getName();
            }

            // Each check is a separate if; because the names all differ, a property matches at
            // most one branch, and names not listed here are ignored.
            if ("conferenceSessionId".equals(name)) {
                // The value is cast to SoapObject, so this name must arrive as a nested element.
                // createSoapObject gets both the class and the raw child, and the new instance
                // then reads its own fields from that same child.
                ConferenceSessionId tConferenceSessionId = createSoapObject(ConferenceSessionId.class, (SoapObject) val);
                tConferenceSessionId.loadFromSoapObject((SoapObject) val);
                mConferenceSessionId = tConferenceSessionId;
            }
            if ("conferenceId".equals(name)) {
                ConferenceId tConferenceId = createSoapObject(ConferenceId.class, (SoapObject) val);
                tConferenceId.loadFromSoapObject((SoapObject) val);
                mConferenceId = tConferenceId;
            }
            if ("name".equals(name)) {
                // A plain value is copied as text; a nested element under a text name yields the
                // empty string instead of its contents.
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
            if ("conferenceNumber".equals(name)) {
                // Text that does not parse as a long, such as "12a" or "9223372036854775808" (one
                // past Long.MAX_VALUE), stores 0 instead of aborting the rest of the load.
                try {
                    mConferenceNumber = Long.parseLong(val.toString());
                } catch (java.lang.NumberFormatException e) {
                    mConferenceNumber = 0L;
                }

            }
            if ("isAudioRoom".equals(name)) {
                try {
                    // Boolean.parseBoolean gives true only for "true" in any letter case; other
                    // text such as "yes" or "1" reads as false.
                    mIsAudioRoom = Boolean.parseBoolean(val.toString());
                } catch (java.lang.NumberFormatException e) {
                    mIsAudioRoom = false;
                }

            }
            if ("audioRoomPhone".equals(name)) {
                if (!(val instanceof SoapObject)) {
                    mAudioRoomPhone = String.valueOf(val.toString());

                } else {
                    mAudioRoomPhone = "";
                }

            }
            if ("participants".equals(name)) {
                // Each "participants" element adds one entry, keeping the order in which they
                // arrive.
                ConferenceSessionParticipantDTO tParticipants = createSoapObject(ConferenceSessionParticipantDTO.class, (SoapObject) val);
                tParticipants.loadFromSoapObject((SoapObject) val);
                mParticipants.add(tParticipants);
            }
            if ("subscription".equals(name)) {
                SubscriptionDTO tSubscription = createSoapObject(SubscriptionDTO.class, (SoapObject) val);
                tSubscription.loadFromSoapObject((SoapObject) val);
                mSubscription = tSubscription;
            }
            if ("questionnaireDTO".equals(name)) {
                QuestionnaireDTO tQuestionnaireDTO = createSoapObject(QuestionnaireDTO.class, (SoapObject) val);
                tQuestionnaireDTO.loadFromSoapObject((SoapObject) val);
                mQuestionnaireDTO = tQuestionnaireDTO;
            }
            if ("audioTranslation".equals(name)) {
                // A fresh instance per occurrence; if the name repeats, the last one wins.
                ConferenceTemplateAudioTranslationType tAudioTranslation = new ConferenceTemplateAudioTranslationType();
                tAudioTranslation.loadFromString(val.toString());
                mAudioTranslation = tAudioTranslation;
            }
            if ("guestPasscode".equals(name)) {
                if (!(val instanceof SoapObject)) {
                    mGuestPasscode = String.valueOf(val.toString());

                } else {
                    mGuestPasscode = "";
                }

            }
            if ("speakerPasscode".equals(name)) {
                if (!(val instanceof SoapObject)) {
                    mSpeakerPasscode = String.valueOf(val.toString());

                } else {
                    mSpeakerPasscode = "";
                }

            }

        }

    }

}
