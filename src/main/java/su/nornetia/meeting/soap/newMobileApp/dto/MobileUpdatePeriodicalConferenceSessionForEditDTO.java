/*
 * Serializes the edit payload for one session of a periodical conference to and from a ksoap2
 * SoapObject. saveToSoapObject writes the base properties, then every set field in a fixed order.
 * Ids and the template become nested elements that their own classes fill, dates and texts become
 * plain properties, and each list entry becomes its own repeated element. loadFromSoapObject walks
 * all properties once and dispatches on the element name. Single fields take the last value seen,
 * and list elements are appended. Added, removed and updated tickets are told apart only by their
 * element name.
 */
package su.nornetia.meeting.soap.newMobileApp.dto;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * Update payload of one session of a periodical conference.
 */
public class MobileUpdatePeriodicalConferenceSessionForEditDTO extends IvcsDTO {

    public ConferenceSessionId mId;
    public ConferenceId mConferenceId;
    public String mName;
    public String mDescription;
    public String mStartDate;
    public Long mDuration;
    public String mInvitationText;
    public ConferenceTemplateDTO mConferenceTemplate;
    /**
     * The lists start empty rather than null, so saving can iterate them without a check and
     * loading can append straight away.
     */
    public List<ConferenceSessionParticipantDTO> mParticipants = new ArrayList<ConferenceSessionParticipantDTO>();
    public String mUpdateDate;
    /**
     * The three ticket lists share the TicketDTO type and differ only in the element name each
     * entry is written under: addedTickets, removedTickets or updatedTickets.
     */
    public List<TicketDTO> mAddedTickets = new ArrayList<TicketDTO>();
    public List<TicketDTO> mRemovedTickets = new ArrayList<TicketDTO>();
    public List<TicketDTO> mUpdatedTickets = new ArrayList<TicketDTO>();

    public MobileUpdatePeriodicalConferenceSessionForEditDTO() {
    }

    @Override
    public void saveToSoapObject(SoapObject aSoapObject) {
        super.saveToSoapObject(aSoapObject);

        // save id
        if (mId != null) {
            SoapObject mIdSoapObject = new SoapObject("", "id");
            mId.saveToSoapObject(mIdSoapObject);
            aSoapObject.addSoapObject(mIdSoapObject);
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

        // save startDate
        if (mStartDate != null) {
            aSoapObject.addProperty("startDate", mStartDate);
        }

        // save duration
        if (mDuration != null) {
            // Duration is passed as a Long value rather than as text, and loading gets it back by
            // parsing the property's text.
            aSoapObject.addProperty("duration", mDuration);
        }

        // save invitationText
        if (mInvitationText != null) {
            aSoapObject.addProperty("invitationText", mInvitationText);
        }

        // save conferenceTemplate
        if (mConferenceTemplate != null) {
            SoapObject mConferenceTemplateSoapObject = new SoapObject("", "conferenceTemplate");
            mConferenceTemplate.saveToSoapObject(mConferenceTemplateSoapObject);
            aSoapObject.addSoapObject(mConferenceTemplateSoapObject);
        }

        // save participants
        for (ConferenceSessionParticipantDTO value : mParticipants) {
            // Null entries are skipped. A list of three with one null writes two participants
            // elements, and a list holding only nulls writes none.
            if (value != null) {
                // Each participant gets a fresh child element, so the message has one participants
                // element per entry and no wrapping array.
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
        // Lists are not cleared before reading. Loading into an object that already has entries,
        // or loading twice, puts the new entries after the old ones.
        super.loadFromSoapObject(aSoapObject);

        PropertyInfo info = new PropertyInfo();
        int count = aSoapObject.getPropertyCount();
        for (int i = 0; i < count; i++) {
            aSoapObject.getPropertyInfo(i, info);
            Object val = info.getValue();
            String name = info.name;
            // An unnamed property takes the name of its nested element, so nested values such as
            // id, the template and list entries can be matched by name.
            if ((name == null) && (val instanceof SoapObject)) {
                name = ((SoapObject) val).getName();
            }

            if ("id".equals(name)) {
                // The cast needs id to be a nested element. createSoapObject builds the instance,
                // and ConferenceSessionId then reads its content.
                ConferenceSessionId tId = createSoapObject(ConferenceSessionId.class, (SoapObject) val);
                tId.loadFromSoapObject((SoapObject) val);
                mId = tId;
            }
            if ("conferenceId".equals(name)) {
                ConferenceId tConferenceId = createSoapObject(ConferenceId.class, (SoapObject) val);
                tConferenceId.loadFromSoapObject((SoapObject) val);
                mConferenceId = tConferenceId;
            }
            if ("name".equals(name)) {
                // Text fields copy the value's string form, and they become empty strings when the
                // value is a nested element.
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
            // Duration is parsed from the text without the nested-element check the text fields
            // use. "3600" gives 3600, while "abc" or "1.5" sets 0. An absent element leaves the
            // field null, so 0 and null mean different things.
            if ("duration".equals(name)) {
                try {
                    mDuration = Long.parseLong(val.toString());
                } catch (java.lang.NumberFormatException e) {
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
            if ("conferenceTemplate".equals(name)) {
                // The template is built and filled the same way as the ids, and it replaces any
                // template already set.
                ConferenceTemplateDTO tConferenceTemplate = createSoapObject(ConferenceTemplateDTO.class, (SoapObject) val);
                tConferenceTemplate.loadFromSoapObject((SoapObject) val);
                mConferenceTemplate = tConferenceTemplate;
            }
            if ("participants".equals(name)) {
                // Each participants element adds one new participant, so three elements give three
                // list entries in message order.
                ConferenceSessionParticipantDTO tParticipants = createSoapObject(ConferenceSessionParticipantDTO.class, (SoapObject) val);
                tParticipants.loadFromSoapObject((SoapObject) val);
                mParticipants.add(tParticipants);
            }
            if ("updateDate".equals(name)) {
                if (!(val instanceof SoapObject)) {
                    mUpdateDate = String.valueOf(val.toString());

                } else {
                    mUpdateDate = "";
                }

            }
            if ("addedTickets".equals(name)) {
                // Added, removed and updated tickets are each built from their nested element and
                // appended to the list that matches the element name.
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
