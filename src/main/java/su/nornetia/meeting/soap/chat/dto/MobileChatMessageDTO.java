/*
 * Represents one chat message with its ids, author and target details, text, send time and
 * moderation flags, and converts it both ways through a SoapObject. Id fields become nested
 * elements whose contents the EntityId subclasses fill. Strings and booleans become plain
 * properties. Saving skips each null field, and loading sets only the fields whose names appear,
 * so absent properties stay null. The IvcsDTO base is handled first in both directions.
 */
package su.nornetia.meeting.soap.chat.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class MobileChatMessageDTO extends IvcsDTO {
    public ChatMessageId mId;
    public ConferenceSessionId mConferenceSessionId;
    public ConferenceSessionParticipantId mAuthorId;
    public ProfileId mAuthorProfileId;
    public String mAuthorName;
    /**
     * The flags are boxed so that an unset flag is left out of the output instead of being sent as
     * false.
     */
    public Boolean mIsAuthorGuest;
    public String mColor;
    /**
     * The target is held only as a profile id, while the author has both a participant id and a
     * profile id.
     */
    public ProfileId mTargetId;
    public String mTargetName;
    public String mMessage;
    /**
     * The send time is kept as raw text, and no date parsing happens in this class.
     */
    public String mSendDate;
    public Boolean mModerated;
    public Boolean mBlocked;
    public Boolean mShowName;


    /* Save and load */
    @Override
    public void saveToSoapObject(SoapObject object) {
        // Base properties are added before this class's own, so they come first in the element
        // order.
        super.saveToSoapObject(object);
        if (mId != null) {
            // Each id gets its own named wrapper element, and the id class then writes its "id"
            // property inside that wrapper.
            SoapObject soapObject = new SoapObject("", "id");
            mId.saveToSoapObject(soapObject);
            object.addSoapObject(soapObject);
        }
        if (mConferenceSessionId != null) {
            SoapObject soapObject = new SoapObject("", "conferenceSessionId");
            mConferenceSessionId.saveToSoapObject(soapObject);
            object.addSoapObject(soapObject);
        }
        if (mAuthorId != null) {
            SoapObject soapObject = new SoapObject("", "authorId");
            mAuthorId.saveToSoapObject(soapObject);
            object.addSoapObject(soapObject);
        }
        if (mAuthorProfileId != null) {
            SoapObject soapObject = new SoapObject("", "authorProfileId");
            mAuthorProfileId.saveToSoapObject(soapObject);
            object.addSoapObject(soapObject);
        }
        if (mAuthorName != null) {
            object.addProperty("authorName", mAuthorName);
        }
        if (mIsAuthorGuest != null) {
            object.addProperty("isAuthorGuest", mIsAuthorGuest);
        }
        if (mColor != null) {
            object.addProperty("color", mColor);
        }
        if (mTargetId != null) {
            SoapObject soapObject = new SoapObject("", "targetId");
            mTargetId.saveToSoapObject(soapObject);
            object.addSoapObject(soapObject);
        }
        if (mTargetName != null) {
            object.addProperty("targetName", mTargetName);
        }
        if (mMessage != null) {
            object.addProperty("message", mMessage);
        }
        if (mSendDate != null) {
            object.addProperty("sendDate", mSendDate);
        }
        if (mModerated != null) {
            object.addProperty("moderated", mModerated);
        }
        if (mBlocked != null) {
            object.addProperty("blocked", mBlocked);
        }
        if (mShowName != null) {
            object.addProperty("showName", mShowName);
        }

    }

    @Override
    public void loadFromSoapObject(SoapObject object) {
        super.loadFromSoapObject(object);
        PropertyInfo propertyInfo = new PropertyInfo();
        for (int i = 0, propertyCount = object.getPropertyCount(); i < propertyCount; i++) {
            object.getPropertyInfo(i, propertyInfo);
            Object value = propertyInfo.getValue();
            String name = propertyInfo.name;
            // This fallback is how unnamed nested id elements are matched by their element names,
            // such as "authorId".
            if (name == null && value instanceof SoapObject) {
                name = ((SoapObject) value).getName();
            }
            if ("id".equals(name)) {
                // The value is cast to SoapObject, so this name must carry a nested element. The
                // id object is built from it and then filled from the same child.
                ChatMessageId property = createSoapObject(ChatMessageId.class, (SoapObject) value);
                property.loadFromSoapObject((SoapObject) value);
                mId = property;
            }
            if ("conferenceSessionId".equals(name)) {
                ConferenceSessionId property = createSoapObject(ConferenceSessionId.class, (SoapObject) value);
                property.loadFromSoapObject((SoapObject) value);
                mConferenceSessionId = property;
            }
            if ("authorId".equals(name)) {
                ConferenceSessionParticipantId property = createSoapObject(ConferenceSessionParticipantId.class, (SoapObject) value);
                property.loadFromSoapObject((SoapObject) value);
                mAuthorId = property;
            }
            if ("authorProfileId".equals(name)) {
                ProfileId property = createSoapObject(ProfileId.class, (SoapObject) value);
                property.loadFromSoapObject((SoapObject) value);
                mAuthorProfileId = property;
            }
            if ("authorName".equals(name)) {
                // A nested element where text is expected gives an empty name rather than the
                // element's contents.
                if (!(value instanceof SoapObject)) {
                    mAuthorName = String.valueOf(value.toString());
                } else {
                    mAuthorName = "";
                }
            }
            if ("isAuthorGuest".equals(name)) {
                Boolean property;
                try {
                    // Boolean.parseBoolean returns true only for the text "true" in any letter
                    // case. "1", "yes" or "true " with a trailing space all give false.
                    property = Boolean.parseBoolean(value.toString());
                } catch (NumberFormatException e) {
                    property = false;
                }
                mIsAuthorGuest = property;
            }
            if ("color".equals(name)) {
                if (!(value instanceof SoapObject)) {
                    mColor = String.valueOf(value.toString());
                } else {
                    mColor = "";
                }
            }
            if ("targetId".equals(name)) {
                // The target is rebuilt as a ProfileId, the same type that is nested under
                // "targetId" on save.
                ProfileId property = createSoapObject(ProfileId.class, (SoapObject) value);
                property.loadFromSoapObject((SoapObject) value);
                mTargetId = property;
            }
            if ("targetName".equals(name)) {
                if (!(value instanceof SoapObject)) {
                    mTargetName = String.valueOf(value.toString());
                } else {
                    mTargetName = "";
                }
            }
            if ("message".equals(name)) {
                if (!(value instanceof SoapObject)) {
                    mMessage = String.valueOf(value.toString());
                } else {
                    mMessage = "";
                }
            }
            if ("sendDate".equals(name)) {
                // The date text is stored unchanged, whatever its format. A nested element gives
                // an empty string.
                if (!(value instanceof SoapObject)) {
                    mSendDate = String.valueOf(value.toString());
                } else {
                    mSendDate = "";
                }
            }
            // The moderated, blocked and showName flags use the same rule as isAuthorGuest: only
            // "true", in any letter case, gives true.
            if ("moderated".equals(name)) {
                Boolean property;
                try {
                    property = Boolean.parseBoolean(value.toString());
                } catch (NumberFormatException e) {
                    property = false;
                }
                mModerated = property;
            }
            if ("blocked".equals(name)) {
                Boolean property;
                try {
                    property = Boolean.parseBoolean(value.toString());
                } catch (NumberFormatException e) {
                    property = false;
                }
                mBlocked = property;
            }
            if ("showName".equals(name)) {
                Boolean property;
                try {
                    property = Boolean.parseBoolean(value.toString());
                } catch (NumberFormatException e) {
                    property = false;
                }
                mShowName = property;
            }
        }
    }
}
