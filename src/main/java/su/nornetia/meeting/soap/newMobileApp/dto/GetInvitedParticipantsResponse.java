/*
 * Response carrying a list of MobileInvitedConferenceSessionParticipantDTO objects, each as its
 * own "return" element. save writes one nested child per non-null entry in list order after the
 * base-class properties, and load appends one DTO per "return" child it meets, so the list keeps
 * the order of the message.
 */
package su.nornetia.meeting.soap.newMobileApp.dto;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class GetInvitedParticipantsResponse extends ComplexSoapObject {

    /**
     * Initialised empty so load can append directly; the list-taking constructor replaces it with
     * the caller's list, which load then appends to.
     */
    public List<MobileInvitedConferenceSessionParticipantDTO> mReturn = new ArrayList<MobileInvitedConferenceSessionParticipantDTO>();

    public GetInvitedParticipantsResponse() {
    }

    public GetInvitedParticipantsResponse(List<MobileInvitedConferenceSessionParticipantDTO> pReturn) {
        mReturn = pReturn;
    }

    @Override
     public void saveToSoapObject(SoapObject aSoapObject) {
        super.saveToSoapObject(aSoapObject);

        // save return
        for (MobileInvitedConferenceSessionParticipantDTO value : mReturn) {
            // Null entries are skipped, so a list of four with one null sends three elements.
            if (value != null) {
                SoapObject mReturnSoapObject = new SoapObject("", "return");
                value.saveToSoapObject(mReturnSoapObject);
                aSoapObject.addSoapObject(mReturnSoapObject);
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

            // Every "return" child becomes a new DTO added at the end, so repeated elements build
            // up the list instead of overwriting.
            if ("return".equals(name)) {
                MobileInvitedConferenceSessionParticipantDTO tReturn = createSoapObject(MobileInvitedConferenceSessionParticipantDTO.class, (SoapObject) val);
                tReturn.loadFromSoapObject((SoapObject) val);
                mReturn.add(tReturn);
            }

        }

    }

}
