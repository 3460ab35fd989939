/*
 * Request body for inviting participants into the current conference, mapped to and from a ksoap2
 * SoapObject. Each participant becomes its own repeated child element named "participants", while
 * the two flags are plain properties. On load, every "participants" element is parsed into a new
 * DTO and appended in document order. The flags are parsed from their text.
 */
package su.nornetia.meeting.soap.newMobileApp.dto;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class InviteToCurrentConference extends ComplexSoapObject {

    /**
     * Starts empty so that loading can append straight away; the constructor replaces it with the
     * caller's list, which is then the list that saving reads and loading appends to.
     */
    public List<MobileParticipantInvitationDTO> mParticipants = new ArrayList<>();
    public Boolean mPerformOutgoingCall;
    public Boolean mNotifyBySms;

    public InviteToCurrentConference() {
    }

    public InviteToCurrentConference(List<MobileParticipantInvitationDTO> mParticipants,
                                     Boolean mPerformOutgoingCall, Boolean mNotifyBySms) {
        this.mParticipants = mParticipants;
        this.mPerformOutgoingCall = mPerformOutgoingCall;
        this.mNotifyBySms = mNotifyBySms;
    }

    @Override
    public void saveToSoapObject(SoapObject parent) {
        super.saveToSoapObject(parent);
        // Null entries are skipped, so a list of three with one null sends two "participants"
        // elements.
        for (MobileParticipantInvitationDTO object : mParticipants) {
            if (object != null) {
                SoapObject complexObject = new SoapObject("", "participants");
                object.saveToSoapObject(complexObject);
                parent.addSoapObject(complexObject);
            }
        }
        // Each flag is omitted when null rather than sent as false.
        if (mPerformOutgoingCall != null) {
            parent.addProperty("performOutgoingCall", mPerformOutgoingCall);
        }
        if (mNotifyBySms != null) {
            parent.addProperty("notifyBySms", mNotifyBySms);
        }
    }

    @Override
    public void loadFromSoapObject(SoapObject parent) {
        super.loadFromSoapObject(parent);
        PropertyInfo info = new PropertyInfo();

        for (int i = 0, count = parent.getPropertyCount(); i < count; ++i) {
            parent.getPropertyInfo(i, info);
            Object value = info.getValue();
            String propertyName = info.name;
            if (propertyName == null && value instanceof SoapObject) {
                propertyName = ((SoapObject) value).getName();
            }

            // Elements are appended, never cleared first, so loading twice into the same instance
            // keeps the earlier participants as well.
            if ("participants".equals(propertyName)) {
                MobileParticipantInvitationDTO object = createSoapObject(MobileParticipantInvitationDTO.class, (SoapObject) value);
                object.loadFromSoapObject((SoapObject) value);
                mParticipants.add(object);
            }
            if ("performOutgoingCall".equals(propertyName)) {
                try {
                    // Only "true" in any letter case yields true; any other text, such as "1",
                    // becomes false.
                    mPerformOutgoingCall = Boolean.parseBoolean(value.toString());
                } catch (NumberFormatException e) {
                    mPerformOutgoingCall = Boolean.FALSE;
                }
            }
            if ("notifyBySms".equals(propertyName)) {
                try {
                    mNotifyBySms = Boolean.parseBoolean(value.toString());
                } catch (NumberFormatException e) {
                    mNotifyBySms = Boolean.FALSE;
                }
            }
        }
    }
}
