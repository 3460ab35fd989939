/*
 * Maps a conference join record to and from a SOAP object. The conference number and the system
 * token go as plain properties. The full session info goes as a nested "conferenceSessionInfo"
 * element, which MobileConferenceSessionInfoDTO saves and loads itself. Null fields are not
 * written, and properties absent on load leave fields as they were.
 */
package su.nornetia.meeting.soap.login.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * Join info of a conference session: its conference number, the session info and a conference
 * system token.
 */
public class MobileConferenceSessionSystemJoinDTO extends IvcsDTO {

    /**
     * Stays null until received. On load, a bad number is stored as 0, so 0 can also mean a bad
     * value.
     */
    public Long mConferenceNumber;
    public MobileConferenceSessionInfoDTO mConferenceSessionInfo;
    public String mConferenceSystemToken;

    public MobileConferenceSessionSystemJoinDTO() {
    }

    @Override
    public void saveToSoapObject(SoapObject aSoapObject) {
        super.saveToSoapObject(aSoapObject);

        // save conferenceNumber
        if (mConferenceNumber != null) {
            aSoapObject.addProperty("conferenceNumber", mConferenceNumber);
        }

        // save conferenceSessionInfo
        if (mConferenceSessionInfo != null) {
            // This element name must stay equal to the one loadFromSoapObject matches, or the
            // session info is skipped on load.
            SoapObject mConferenceSessionInfoSoapObject = new SoapObject("", "conferenceSessionInfo");
            mConferenceSessionInfo.saveToSoapObject(mConferenceSessionInfoSoapObject);
            aSoapObject.addSoapObject(mConferenceSessionInfoSoapObject);
        }

        // save conferenceSystemToken
        if (mConferenceSystemToken != null) {
            aSoapObject.addProperty("conferenceSystemToken", mConferenceSystemToken);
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

            if ("conferenceNumber".equals(name)) {
                try {
                    // Non-numeric or overflowing text gives 0; for example "12a" stores 0L.
                    mConferenceNumber = Long.parseLong(val.toString());
                } catch (java.lang.NumberFormatException e) {
                    mConferenceNumber = 0L;
                }

            }
            if ("conferenceSessionInfo".equals(name)) {
                // The cast requires a nested element; a plain text value here throws
                // ClassCastException.
                MobileConferenceSessionInfoDTO tConferenceSessionInfo = createSoapObject(MobileConferenceSessionInfoDTO.class, (SoapObject) val);
                tConferenceSessionInfo.loadFromSoapObject((SoapObject) val);
                mConferenceSessionInfo = tConferenceSessionInfo;
            }
            if ("conferenceSystemToken".equals(name)) {
                if (!(val instanceof SoapObject)) {
                    // A nested element where text is expected leaves an empty token, not null.
                    mConferenceSystemToken = String.valueOf(val.toString());

                } else {
                    mConferenceSystemToken = "";
                }

            }

        }

    }

}
