/*
 * Holds a participant's session details and maps them to and from a ksoap2 SoapObject. Scalar
 * fields become simple properties, the identifiers and avatar resource become nested child
 * elements, and the role list and media state become string properties. Each save or load first
 * lets the superclass handle the same SoapObject, then writes or scans this class's own names.
 * Nulls are left out on save, and names this class does not know are ignored on load.
 */
package su.nornetia.meeting.soap.media.dto;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * DTO for class ParticipationInfoDTO
 */

public class ParticipationInfoDTO extends IvcsDTO {
    public Boolean mModeratorOfAllSessions;
    public String mColor;
    /**
     * Starts empty rather than null, so saving can iterate it without a check; loading appends to
     * it.
     */
    public List<ConferenceRoleType> mRoles = new ArrayList<ConferenceRoleType>();
    public Boolean mReceiveMediaPermission;
    public Integer mLayoutId;
    public ResourceId mAvatarResource;
    public MediaState mMediaState;
    public Boolean mUserIsGuest;
    public ProfileId mProfileId;
    /**
     * Saved as a nested id child with an empty namespace, matching the key the loader expects.
     */
    public ConferenceSessionParticipantId mId;
    public String mName;

    /**
     * Save object to SoapObject
     */
    @Override
    public void saveToSoapObject(org.ksoap2.serialization.SoapObject myobject) {
        super.saveToSoapObject(myobject);
        if (mId != null) {
            SoapObject idObj = new SoapObject("", "id");
            mId.saveToSoapObject(idObj);
            myobject.addSoapObject(idObj);
        }
        if (mName != null) {
            myobject.addProperty("name", mName);
        }

        if (mModeratorOfAllSessions != null) {
            myobject.addProperty("moderatorOfAllSessions", mModeratorOfAllSessions);
        }

        if (mColor != null) {
            myobject.addProperty("color", mColor);
        }
        // Each non-null role is written as its own repeated roles property, so three roles yield
        // three sibling entries; null entries are skipped.
        for (ConferenceRoleType v : mRoles) {
            if (null != v) {
                myobject.addProperty("roles", v.saveToString());
            }
        }
        if (mReceiveMediaPermission != null) {
            myobject.addProperty("receiveMediaPermission", mReceiveMediaPermission);
        }

        if (mLayoutId != null) {
            myobject.addProperty("layoutId", mLayoutId);
        }
        if (mAvatarResource != null) {
            SoapObject avatarResourceObj = new SoapObject("", "avatarResource");
            mAvatarResource.saveToSoapObject(avatarResourceObj);
            myobject.addSoapObject(avatarResourceObj);
        }
        // The media state is sent as its string form, not as a nested element, and is read back
        // through loadFromString.
        if (mMediaState != null) {
            myobject.addProperty("mediaState", mMediaState.saveToString());
        }

        if (mUserIsGuest != null) {
            myobject.addProperty("userIsGuest", mUserIsGuest);
        }

        if (mProfileId != null) {
            SoapObject profileIdObj = new SoapObject("", "profileId");
            mProfileId.saveToSoapObject(profileIdObj);
            myobject.addSoapObject(profileIdObj);
        }
    }

    /**
     * Load object from SoapObject
     */
    @Override
    public void loadFromSoapObject(org.ksoap2.serialization.SoapObject mysoapobject) {
        super.loadFromSoapObject(mysoapobject);
        PropertyInfo info = new PropertyInfo();
        int count = mysoapobject.getPropertyCount();
        // Each property is tested against every name below independently; properties that the
        // superclass or another type owns fall through unmatched.
        for (int i = 0; i < count; i++) {
            mysoapobject.getPropertyInfo(i, info);
            Object obj = info.getValue();

            // Nested children may arrive without a property name; taking the element name lets id,
            // avatarResource and profileId still be recognised.
            if (info.name == null && obj instanceof SoapObject) {
                info.name = ((SoapObject) obj).getName();
            }

            if ("id".equals(info.name)) {
                ConferenceSessionParticipantId id = createSoapObject(ConferenceSessionParticipantId.class, (SoapObject) obj);
                id.loadFromSoapObject(((SoapObject) obj));
                mId = id;
            }
            if ("name".equals(info.name)) {
                // A SoapObject value here means the element carried structure instead of text, so
                // the name becomes empty text rather than the object's printed form.
                if (!(obj instanceof SoapObject)) {
                    mName = String.valueOf(obj.toString());
                } else {
                    mName = "";
                }
            }
            if ("moderatorOfAllSessions".equals(info.name)) {
                try {
                    // parseBoolean gives true only for "true" in any letter case; "1" or "yes"
                    // gives false.
                    mModeratorOfAllSessions = Boolean.parseBoolean(obj.toString());
                } catch (NumberFormatException nf) {
                    mModeratorOfAllSessions = false;
                }
            }
            if ("color".equals(info.name)) {
                if (!(obj instanceof SoapObject)) {
                    mColor = String.valueOf(obj.toString());
                } else {
                    mColor = "";
                }
            }
            // Each roles entry adds one item, so the list grows by the number of roles entries
            // read and keeps any items it already held before loading.
            if ("roles".equals(info.name)) {
                ConferenceRoleType conferenceRoleType = new ConferenceRoleType();
                conferenceRoleType.loadFromString(obj.toString());
                mRoles.add(conferenceRoleType);
            }
            if ("receiveMediaPermission".equals(info.name)) {
                try {
                    mReceiveMediaPermission = Boolean.parseBoolean(obj.toString());
                } catch (NumberFormatException nf) {
                    mReceiveMediaPermission = false;
                }
            }
            if ("layoutId".equals(info.name)) {
                try {
                    // "3" becomes 3; non-numeric text or a value outside int range such as
                    // "3000000000" is caught and stored as 0.
                    mLayoutId = Integer.parseInt(obj.toString());
                } catch (NumberFormatException nf) {
                    mLayoutId = (int) 0;
                }
            }
            if ("avatarResource".equals(info.name)) {
                ResourceId avatarResource = createSoapObject(ResourceId.class, (SoapObject) obj);
                avatarResource.loadFromSoapObject(((SoapObject) obj));
                mAvatarResource = avatarResource;
            }
            if ("mediaState".equals(info.name)) {
                // A new MediaState is built for each entry and filled from the text; a later
                // mediaState entry replaces an earlier one.
                MediaState mediaState = new MediaState();
                mediaState.loadFromString(obj.toString());
                mMediaState = mediaState;
            }
            if ("userIsGuest".equals(info.name)) {
                try {
                    mUserIsGuest = Boolean.parseBoolean(obj.toString());
                } catch (NumberFormatException nf) {
                    mUserIsGuest = false;
                }
            }
            if ("profileId".equals(info.name)) {
                ProfileId profileId = createSoapObject(ProfileId.class, (SoapObject) obj);
                profileId.loadFromSoapObject(((SoapObject) obj));
                mProfileId = profileId;
            }
        }
    }
}
