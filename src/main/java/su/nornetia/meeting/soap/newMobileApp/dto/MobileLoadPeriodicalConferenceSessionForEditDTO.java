/*
 * Extends the periodical-session update payload with the owner, conference number, audio room
 * password and tickets, for a session loaded for editing. Both directions run the superclass
 * first. On save these four fields therefore follow the inherited ones. On load the loop rescans
 * every property but acts only on these four names.
 */
package su.nornetia.meeting.soap.newMobileApp.dto;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * Session of a periodical conference as loaded for editing: the update fields plus the owner,
 * conference number, audio room password and tickets.
 */
public class MobileLoadPeriodicalConferenceSessionForEditDTO extends MobileUpdatePeriodicalConferenceSessionForEditDTO {

    public ProfileId mOwner;
    public Long mConferenceNumber;
    public String mAudioRoomPassword;
    /**
     * Written as one tickets child per non-null entry and rebuilt by appending. Loading two
     * tickets elements into a fresh instance gives a two-entry list.
     */
    public List<TicketDTO> mTickets = new ArrayList<TicketDTO>();

    public MobileLoadPeriodicalConferenceSessionForEditDTO() {
    }

    @Override
    public void saveToSoapObject(SoapObject aSoapObject) {
        super.saveToSoapObject(aSoapObject);

        // save owner
        if (mOwner != null) {
            SoapObject mOwnerSoapObject = new SoapObject("", "owner");
            mOwner.saveToSoapObject(mOwnerSoapObject);
            aSoapObject.addSoapObject(mOwnerSoapObject);
        }

        // save conferenceNumber
        if (mConferenceNumber != null) {
            aSoapObject.addProperty("conferenceNumber", mConferenceNumber);
        }

        // save audioRoomPassword
        if (mAudioRoomPassword != null) {
            // Written as plain text under audioRoomPassword whenever it is non-null, including
            // when it is an empty string.
            aSoapObject.addProperty("audioRoomPassword", mAudioRoomPassword);
        }

        // save tickets
        for (TicketDTO value : mTickets) {
            if (value != null) {
                SoapObject mTicketsSoapObject = new SoapObject("", "tickets");
                value.saveToSoapObject(mTicketsSoapObject);
                aSoapObject.addSoapObject(mTicketsSoapObject);
            }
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
            if ((name == null) && (val instanceof SoapObject)) {
                name = ((SoapObject) val).getName();
            }

            // The owner element is cast to SoapObject and must arrive as a nested structure.
            if ("owner".equals(name)) {
                ProfileId tOwner = createSoapObject(ProfileId.class, (SoapObject) val);
                tOwner.loadFromSoapObject((SoapObject) val);
                mOwner = tOwner;
            }
            if ("conferenceNumber".equals(name)) {
                try {
                    mConferenceNumber = Long.parseLong(val.toString());
                } catch (java.lang.NumberFormatException e) {
                    // A number too large for a long, such as twenty nines, also throws
                    // NumberFormatException here and yields 0.
                    mConferenceNumber = 0L;
                }

            }
            if ("audioRoomPassword".equals(name)) {
                if (!(val instanceof SoapObject)) {
                    mAudioRoomPassword = String.valueOf(val.toString());

                } else {
                    // A structured value in place of the password text becomes an empty string.
                    mAudioRoomPassword = "";
                }

            }
            if ("tickets".equals(name)) {
                TicketDTO tTickets = createSoapObject(TicketDTO.class, (SoapObject) val);
                tTickets.loadFromSoapObject((SoapObject) val);
                mTickets.add(tTickets);
            }

        }

    }

}
