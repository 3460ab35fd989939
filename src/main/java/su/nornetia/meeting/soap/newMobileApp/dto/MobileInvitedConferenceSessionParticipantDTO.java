/*
 * Describes one participant invited to a conference session (identity, contact details, roles, and
 * live audio, web and dialing flags) and converts it to and from a ksoap2 SoapObject. Saving calls
 * the superclass first, then writes each set value. The id, profileId, avatarResource and
 * callDetail fields are nested as child SoapObjects filled by their own saveToSoapObject. Loading
 * lets the superclass read first, then scans each property once, matches it by name and rebuilds
 * that field. Roles travel as plain strings rather than nested objects.
 */
package su.nornetia.meeting.soap.newMobileApp.dto;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * Participant invited to a conference session, with its connection and call state.
 */
public class MobileInvitedConferenceSessionParticipantDTO extends IvcsDTO {

    public ConferenceSessionParticipantId mId;
    public ProfileId mProfileId;
    public String mName;
    public String mEmail;
    public String mPhone;
    /**
     * Each role is written as its own roles string produced by saveToString. It is read back by
     * creating a new ConferenceRoleType and calling loadFromString on the text, so those two
     * methods must agree on the string form.
     */
    public List<ConferenceRoleType> mRoles = new ArrayList<ConferenceRoleType>();
    public Boolean mIsAllSessionsModerator;
    public ResourceId mAvatarResource;
    /**
     * Null means the value is not sent. After a load in which the element appeared, it holds true
     * or false.
     */
    public Boolean mConnectedToAudio;
    public Boolean mConnectedToWeb;
    public Boolean mDialing;
    public CallDetailDTO mCallDetail;

    public MobileInvitedConferenceSessionParticipantDTO() {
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

        // save profileId
        if (mProfileId != null) {
            SoapObject mProfileIdSoapObject = new SoapObject("", "profileId");
            mProfileId.saveToSoapObject(mProfileIdSoapObject);
            aSoapObject.addSoapObject(mProfileIdSoapObject);
        }

        // save name
        if (mName != null) {
            aSoapObject.addProperty("name", mName);
        }

        // save email
        if (mEmail != null) {
            aSoapObject.addProperty("email", mEmail);
        }

        // save phone
        if (mPhone != null) {
            aSoapObject.addProperty("phone", mPhone);
        }

        // save roles
        for (ConferenceRoleType value : mRoles) {
            if (value != null) {
                // Null roles are skipped; two non-null roles yield two roles properties in list
                // order.
                aSoapObject.addProperty("roles", value.saveToString());
            }
        }

        // save isAllSessionsModerator
        if (mIsAllSessionsModerator != null) {
            aSoapObject.addProperty("isAllSessionsModerator", mIsAllSessionsModerator);
        }

        // save avatarResource
        if (mAvatarResource != null) {
            SoapObject mAvatarResourceSoapObject = new SoapObject("", "avatarResource");
            mAvatarResource.saveToSoapObject(mAvatarResourceSoapObject);
            aSoapObject.addSoapObject(mAvatarResourceSoapObject);
        }

        // save connectedToAudio
        if (mConnectedToAudio != null) {
            aSoapObject.addProperty("connectedToAudio", mConnectedToAudio);
        }

        // save connectedToWeb
        if (mConnectedToWeb != null) {
            aSoapObject.addProperty("connectedToWeb", mConnectedToWeb);
        }

        // save dialing
        if (mDialing != null) {
            aSoapObject.addProperty("dialing", mDialing);
        }

        // save callDetail
        if (mCallDetail != null) {
            SoapObject mCallDetailSoapObject = new SoapObject("", "callDetail");
            mCallDetail.saveToSoapObject(mCallDetailSoapObject);
            aSoapObject.addSoapObject(mCallDetailSoapObject);
        }

    }

    /**
     * A field with no matching element keeps what it held before. The roles list is only appended
     * to, so loading two roles into an object that already has two leaves four.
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
            // Nested children that come without a property name are matched by their element name.
            // This is how unnamed id or callDetail children are still found.
            if ((name == null) && (val instanceof SoapObject)) {
                name = ((SoapObject) val).getName();
            }

            if ("id".equals(name)) {
                // The id element is cast to SoapObject, so it has to arrive as a structure; a
                // primitive value here fails the cast.
                ConferenceSessionParticipantId tId = createSoapObject(ConferenceSessionParticipantId.class, (SoapObject) val);
                tId.loadFromSoapObject((SoapObject) val);
                mId = tId;
            }
            if ("profileId".equals(name)) {
                ProfileId tProfileId = createSoapObject(ProfileId.class, (SoapObject) val);
                tProfileId.loadFromSoapObject((SoapObject) val);
                mProfileId = tProfileId;
            }
            if ("name".equals(name)) {
                if (!(val instanceof SoapObject)) {
                    mName = String.valueOf(val.toString());

                } else {
                    // A nested structure in place of the name text becomes "". A missing name
                    // element instead leaves mName as it was, which is null on a fresh object.
                    mName = "";
                }

            }
            if ("email".equals(name)) {
                if (!(val instanceof SoapObject)) {
                    mEmail = String.valueOf(val.toString());

                } else {
                    mEmail = "";
                }

            }
            if ("phone".equals(name)) {
                if (!(val instanceof SoapObject)) {
                    mPhone = String.valueOf(val.toString());

                } else {
                    mPhone = "";
                }

            }
            if ("roles".equals(name)) {
                ConferenceRoleType tRoles = new ConferenceRoleType();
                // The raw text goes to loadFromString on a new instance each time, so each list
                // entry is a separate object.
                tRoles.loadFromString(val.toString());
                mRoles.add(tRoles);
            }
            if ("isAllSessionsModerator".equals(name)) {
                try {
                    mIsAllSessionsModerator = Boolean.parseBoolean(val.toString());
                } catch (java.lang.NumberFormatException e) {
                    mIsAllSessionsModerator = false;
                }

            }
            if ("avatarResource".equals(name)) {
                ResourceId tAvatarResource = createSoapObject(ResourceId.class, (SoapObject) val);
                tAvatarResource.loadFromSoapObject((SoapObject) val);
                mAvatarResource = tAvatarResource;
            }
            if ("connectedToAudio".equals(name)) {
                try {
                    // Only "true", ignoring case, sets the flag; any other text such as "1" reads
                    // as false.
                    mConnectedToAudio = Boolean.parseBoolean(val.toString());
                } catch (java.lang.NumberFormatException e) {
                    mConnectedToAudio = false;
                }

            }
            if ("connectedToWeb".equals(name)) {
                try {
                    mConnectedToWeb = Boolean.parseBoolean(val.toString());
                } catch (java.lang.NumberFormatException e) {
                    mConnectedToWeb = false;
                }

            }
            if ("dialing".equals(name)) {
                try {
                    mDialing = Boolean.parseBoolean(val.toString());
                } catch (java.lang.NumberFormatException e) {
                    mDialing = false;
                }

            }
            if ("callDetail".equals(name)) {
                CallDetailDTO tCallDetail = createSoapObject(CallDetailDTO.class, (SoapObject) val);
                tCallDetail.loadFromSoapObject((SoapObject) val);
                // A second callDetail element would replace the first, since this field holds a
                // single object.
                mCallDetail = tCallDetail;
            }

        }

    }

}
