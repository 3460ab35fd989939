/*
 * Converts an invitation to a conference to and from a ksoap2 SoapObject. saveToSoapObject writes
 * the base class properties and then each set field in a fixed order. loadFromSoapObject reads the
 * fields back by element name. The profile id travels as a nested element that ProfileId fills,
 * while contact id, e-mail, name and phone are plain text properties.
 */
package su.nornetia.meeting.soap.newMobileApp.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * Invitation of a user, contact or plain e-mail/phone to the current conference.
 */
public class MobileParticipantInvitationDTO extends IvcsDTO {

    public ProfileId mProfileId;
    public String mContactId;
    public String mEmail;
    public String mName;
    public String mPhone;

    public MobileParticipantInvitationDTO() {
    }

    /**
     * Any argument may be null, and a null one is left out when the invitation is saved.
     */
    public MobileParticipantInvitationDTO(ProfileId pProfileId, String pContactId, String pEmail, String pName, String pPhone) {
        mProfileId = pProfileId;
        mContactId = pContactId;
        mEmail = pEmail;
        mName = pName;
        mPhone = pPhone;
    }

    @Override
    public void saveToSoapObject(SoapObject aSoapObject) {
        super.saveToSoapObject(aSoapObject);

        // save profileId
        if (mProfileId != null) {
            // The id goes into its own child element named profileId with an empty namespace, so
            // ProfileId writes its properties there and not onto the invitation itself.
            SoapObject mProfileIdSoapObject = new SoapObject("", "profileId");
            mProfileId.saveToSoapObject(mProfileIdSoapObject);
            aSoapObject.addSoapObject(mProfileIdSoapObject);
        }

        // save contactId
        if (mContactId != null) {
            aSoapObject.addProperty("contactId", mContactId);
        }

        // save email
        if (mEmail != null) {
            aSoapObject.addProperty("email", mEmail);
        }

        // save name
        if (mName != null) {
            aSoapObject.addProperty("name", mName);
        }

        // save phone
        if (mPhone != null) {
            aSoapObject.addProperty("phone", mPhone);
        }

    }

    @Override
    public void loadFromSoapObject(SoapObject aSoapObject) {
        // Base properties are read first. The loop then visits every property and keeps only the
        // five names it knows, so a name that repeats leaves the value of its last occurrence.
        super.loadFromSoapObject(aSoapObject);

        PropertyInfo info = new PropertyInfo();
        int count = aSoapObject.getPropertyCount();
        for (int i = 0; i < count; i++) {
            aSoapObject.getPropertyInfo(i, info);
            Object val = info.getValue();
            String name = info.name;
            // An unnamed property takes the name of its nested element, which is how nested
            // elements such as profileId get matched below.
            if ((name == null) && (val instanceof SoapObject)) {
                name = ((SoapObject) val).getName();
            }

            if ("profileId".equals(name)) {
                // The cast needs profileId to arrive as a nested element. createSoapObject builds
                // the instance, and its own loadFromSoapObject then fills it from that element.
                ProfileId tProfileId = createSoapObject(ProfileId.class, (SoapObject) val);
                tProfileId.loadFromSoapObject((SoapObject) val);
                mProfileId = tProfileId;
            }
            if ("contactId".equals(name)) {
                // A plain value is copied as its text, while a value that is itself a nested
                // element gives an empty string.
                if (!(val instanceof SoapObject)) {
                    mContactId = String.valueOf(val.toString());

                } else {
                    mContactId = "";
                }

            }
            if ("email".equals(name)) {
                if (!(val instanceof SoapObject)) {
                    mEmail = String.valueOf(val.toString());

                } else {
                    mEmail = "";
                }

            }
            if ("name".equals(name)) {
                if (!(val instanceof SoapObject)) {
                    mName = String.valueOf(val.toString());

                } else {
                    mName = "";
                }

            }
            if ("phone".equals(name)) {
                if (!(val instanceof SoapObject)) {
                    mPhone = String.valueOf(val.toString());

                } else {
                    mPhone = "";
                }

            }

        }

    }

}
