/*
 * Maps the fields of one conference session to and from a SOAP object. saveToSoapObject writes the
 * id as a nested "id" element, writes the state as text from saveToString, and writes every other
 * set field as a plain property, skipping nulls. loadFromSoapObject walks all properties once and
 * fills the field whose name matches. Properties that are absent keep their earlier values, and
 * when a name repeats the last one wins.
 */
package su.nornetia.meeting.soap.login.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * Conference session info as seen before joining it.
 */
public class MobileConferenceSessionInfoDTO extends IvcsDTO {

    /**
     * Travels as a nested element rather than a plain property, so on load it is built through
     * createSoapObject and then filled from that element.
     */
    public ConferenceSessionId mId;
    public String mName;
    public String mDescription;
    public String mStartDate;
    public String mActualStartDate;
    public Long mDuration;
    public ConferenceSessionState mState;
    public Boolean mRoom;
    public Boolean mGuestAllowed;
    public Boolean mIsPasscodeRequired;

    public MobileConferenceSessionInfoDTO() {
    }

    @Override
    public void saveToSoapObject(SoapObject aSoapObject) {
        super.saveToSoapObject(aSoapObject);

        // save id
        if (mId != null) {
            // The empty namespace and the element name "id" are what loadFromSoapObject matches
            // on, so both must change together.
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

        // save startDate
        if (mStartDate != null) {
            aSoapObject.addProperty("startDate", mStartDate);
        }

        // save actualStartDate
        if (mActualStartDate != null) {
            aSoapObject.addProperty("actualStartDate", mActualStartDate);
        }

        // save duration
        if (mDuration != null) {
            aSoapObject.addProperty("duration", mDuration);
        }

        // save state
        if (mState != null) {
            // Sent as text; on load that text is handed to a new ConferenceSessionState through
            // loadFromString.
            aSoapObject.addProperty("state", mState.saveToString());
        }

        // save room
        if (mRoom != null) {
            aSoapObject.addProperty("room", mRoom);
        }

        // save guestAllowed
        if (mGuestAllowed != null) {
            aSoapObject.addProperty("guestAllowed", mGuestAllowed);
        }

        // save isPasscodeRequired
        if (mIsPasscodeRequired != null) {
            aSoapObject.addProperty("isPasscodeRequired", mIsPasscodeRequired);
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
            // An unnamed child is matched by its own element name, so nested objects are found
            // even when the property carries no name.
            if ((name == null) && (val instanceof SoapObject)) {
                name = ((SoapObject) val).getName();
            }

            if ("id".equals(name)) {
                // The cast needs a nested element; a plain value named "id" would throw
                // ClassCastException.
                ConferenceSessionId tId = createSoapObject(ConferenceSessionId.class, (SoapObject) val);
                tId.loadFromSoapObject((SoapObject) val);
                mId = tId;
            }
            if ("name".equals(name)) {
                // A nested element in place of a string gives "", so the field is set but empty.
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
            if ("actualStartDate".equals(name)) {
                if (!(val instanceof SoapObject)) {
                    mActualStartDate = String.valueOf(val.toString());

                } else {
                    mActualStartDate = "";
                }

            }
            if ("duration".equals(name)) {
                try {
                    // Text that is not a long, such as "abc" or "9223372036854775808" (one past
                    // Long.MAX_VALUE), makes parseLong throw, and the duration becomes 0. So 0 can
                    // also mean a bad value.
                    mDuration = Long.parseLong(val.toString());
                } catch (java.lang.NumberFormatException e) {
                    mDuration = 0L;
                }

            }
            if ("state".equals(name)) {
                // mState is always replaced by a new object, whatever the text is.
                ConferenceSessionState tState = new ConferenceSessionState();
                tState.loadFromString(val.toString());
                mState = tState;
            }
            if ("room".equals(name)) {
                try {
                    // parseBoolean gives true only for "true" in any letter case, so "1", "yes" or
                    // empty text give false. The same holds for the two flags below.
                    mRoom = Boolean.parseBoolean(val.toString());
                } catch (java.lang.NumberFormatException e) {
                    mRoom = false;
                }

            }
            if ("guestAllowed".equals(name)) {
                try {
                    mGuestAllowed = Boolean.parseBoolean(val.toString());
                } catch (java.lang.NumberFormatException e) {
                    mGuestAllowed = false;
                }

            }
            if ("isPasscodeRequired".equals(name)) {
                try {
                    mIsPasscodeRequired = Boolean.parseBoolean(val.toString());
                } catch (java.lang.NumberFormatException e) {
                    mIsPasscodeRequired = false;
                }

            }

        }

    }

}
