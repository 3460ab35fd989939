/*
 * Converts a live conference session to and from a ksoap2 SoapObject in both directions.
 * saveToSoapObject lets the IvcsDTO base write first, then appends each non-null field under a
 * fixed element name. Identifier and DTO fields become nested child objects, and enum-like
 * wrappers are written through saveToString. loadFromSoapObject walks the incoming properties in
 * order, matches each one by name and rebuilds the field, so both methods must keep the same
 * element names for a round trip. The features list is the only multi-valued field, and it is
 * appended to rather than replaced.
 */
package su.nornetia.meeting.soap.media.dto;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

@SuppressWarnings("all")
public class LiveConferenceSessionDTO extends IvcsDTO {
    public ConferenceSessionId mId;
    public String mName;
    public String mDescription;
    public ConferenceId mConferenceId;
    public ProfileId mOwnerProfileId;
    public Boolean mRecording;
    public String mStartDate;
    public String mActualStartDate;
    public Long mDuration;
    public ConferenceSessionState mState;
    public Boolean mPeriodical;
    public ScheduleDTO mSchedule;
    public ResourceIdElement mRootFolderId;
    /**
     * The constructor fills this with an empty list. Saving emits one "features" property per
     * non-null entry, and loading appends one entry per "features" property without clearing
     * existing entries.
     */
    public List<ConferenceFeatureType> mFeatures;
    public Boolean mHasVVoIPSupport;
    public Boolean mIsAudioOnlyMode;
    public ConferenceTemplateAudioTranslationType mAudioTranslationType;
    public ConferenceType mConferenceType;
    public Boolean mRoom;
    public SubscriptionDTO mSubscription;
    public String mConferenceSystemTicketLink;
    public Long mConferenceNumber;
    public Long mPreviousConferenceNumber;
    public SharingLevel mSharingLevel;
    public EventStyleDTO mEventStyle;
    public String mGuestLink;
    public String mSelfRegistrationLink;
    public Boolean mAutoStartStop;
    public LayoutPreference mLayoutPreference;
    public Integer mLayoutId;

    public LiveConferenceSessionDTO() {
        // Because the list starts non-null, saveToSoapObject can iterate it directly and
        // loadFromSoapObject can add to it without a null check.
        mFeatures = new ArrayList<ConferenceFeatureType>();
    }

    @Override
    public void saveToSoapObject(SoapObject soapObject) {
        // The base class runs first, so any properties it adds come before this class's fields in
        // the output.
        super.saveToSoapObject(soapObject);
        if (mId != null) {
            // Nested values become child elements with an empty namespace. Each child is filled by
            // the value's own saveToSoapObject before it is attached to the parent.
            SoapObject id = new SoapObject("", "id");
            mId.saveToSoapObject(id);
            soapObject.addSoapObject(id);
        }
        if (mName != null) {
            // A null field is left out entirely rather than written as an empty element, so on
            // load the matching field keeps whatever value it already had.
            soapObject.addProperty("name", mName);
        }
        if (mDescription != null) {
            soapObject.addProperty("description", mDescription);
        }
        if (mConferenceId != null) {
            SoapObject conferenceId = new SoapObject("", "conferenceId");
            mConferenceId.saveToSoapObject(conferenceId);
            soapObject.addSoapObject(conferenceId);
        }
        if (mOwnerProfileId != null) {
            SoapObject ownerProfileId = new SoapObject("", "ownerProfileId");
            mOwnerProfileId.saveToSoapObject(ownerProfileId);
            soapObject.addSoapObject(ownerProfileId);
        }
        if (mRecording != null) {
            soapObject.addProperty("recording", mRecording);
        }
        if (mStartDate != null) {
            soapObject.addProperty("startDate", mStartDate);
        }
        if (mActualStartDate != null) {
            soapObject.addProperty("actualStartDate", mActualStartDate);
        }
        if (mDuration != null) {
            soapObject.addProperty("duration", mDuration);
        }
        if (mState != null) {
            // Enum-like wrappers are written as their string form, and that same form is handed
            // back to loadFromString when loading.
            soapObject.addProperty("state", mState.saveToString());
        }
        if (mPeriodical != null) {
            soapObject.addProperty("periodical", mPeriodical);
        }
        if (mSchedule != null) {
            SoapObject schedule = new SoapObject("", "schedule");
            mSchedule.saveToSoapObject(schedule);
            soapObject.addSoapObject(schedule);
        }
        if (mRootFolderId != null) {
            SoapObject rootFolderId = new SoapObject("", "rootFolderId");
            mRootFolderId.saveToSoapObject(rootFolderId);
            soapObject.addSoapObject(rootFolderId);
        }
        // Each feature becomes its own repeated "features" property in list order. For example, a
        // list of [A, null, B] writes two properties, A then B.
        for (ConferenceFeatureType features : mFeatures) {
            if (features != null) {
                soapObject.addProperty("features", features.saveToString());
            }
        }
        if (mHasVVoIPSupport != null) {
            soapObject.addProperty("hasVVoIPSupport", mHasVVoIPSupport);
        }
        if (mIsAudioOnlyMode != null) {
            soapObject.addProperty("isAudioOnlyMode", mIsAudioOnlyMode);
        }
        if (mAudioTranslationType != null) {
            soapObject.addProperty("audioTranslationType", mAudioTranslationType.saveToString());
        }
        if (mConferenceType != null) {
            soapObject.addProperty("conferenceType", mConferenceType.saveToString());
        }
        if (mRoom != null) {
            soapObject.addProperty("room", mRoom);
        }
        if (mSubscription != null) {
            SoapObject subscription = new SoapObject("", "subscription");
            mSubscription.saveToSoapObject(subscription);
            soapObject.addSoapObject(subscription);
        }
        if (mConferenceSystemTicketLink != null) {
            soapObject.addProperty("conferenceSystemTicketLink", mConferenceSystemTicketLink);
        }
        if (mConferenceNumber != null) {
            soapObject.addProperty("conferenceNumber", mConferenceNumber);
        }
        if (mPreviousConferenceNumber != null) {
            soapObject.addProperty("previousConferenceNumber", mPreviousConferenceNumber);
        }
        if (mSharingLevel != null) {
            soapObject.addProperty("sharingLevel", mSharingLevel.saveToString());
        }
        if (mEventStyle != null) {
            SoapObject eventStyle = new SoapObject("", "eventStyle");
            mEventStyle.saveToSoapObject(eventStyle);
            soapObject.addSoapObject(eventStyle);
        }
        if (mGuestLink != null) {
            soapObject.addProperty("guestLink", mGuestLink);
        }
        if (mSelfRegistrationLink != null) {
            soapObject.addProperty("selfRegistrationLink", mSelfRegistrationLink);
        }
        if (mAutoStartStop != null) {
            soapObject.addProperty("autoStartStop", mAutoStartStop);
        }
        if (mLayoutPreference != null) {
            soapObject.addProperty("layoutPreference", mLayoutPreference.saveToString());
        }
        if (mLayoutId != null) {
            soapObject.addProperty("layoutId", mLayoutId);
        }
    }

    @Override
    public void loadFromSoapObject(SoapObject soapObject) {
        super.loadFromSoapObject(soapObject);
        // A single PropertyInfo is reused for every index. getPropertyInfo overwrites it each
        // time, so its value is read out before the next iteration.
        PropertyInfo pi = new PropertyInfo();
        int count = soapObject.getPropertyCount();
        for (int i = 0; i < count; i++) {
            soapObject.getPropertyInfo(i, pi);
            Object obj = pi.getValue();
            // The name comes from the property info when it is set, otherwise from the nested
            // object's own name. If neither exists, name stays null, no branch below matches and
            // the property is skipped.
            String name = null;
            if (pi.name != null) {
                name = pi.name;
            } else if (obj instanceof SoapObject) {
                name = ((SoapObject) obj).getName();
            }
            // The branches are separate ifs, but the names are distinct, so at most one runs per
            // property. A scalar name that appears twice overwrites the earlier value, so the last
            // occurrence wins.
            if ("id".equals(name)) {
                // The value under "id" is cast to SoapObject, so it must arrive as a nested
                // object. The instance comes from createSoapObject and is then filled from that
                // same object.
                ConferenceSessionId id = createSoapObject(ConferenceSessionId.class, (SoapObject) obj);
                id.loadFromSoapObject((SoapObject) obj);
                mId = id;
            }
            if ("name".equals(name)) {
                // When a nested object arrives where text is expected, the field becomes an empty
                // string rather than the object's toString form.
                if (!(obj instanceof SoapObject)) {
                    mName = obj.toString();
                } else {
                    mName = "";
                }
            }
            if ("description".equals(name)) {
                if (!(obj instanceof SoapObject)) {
                    mDescription = obj.toString();
                } else {
                    mDescription = "";
                }
            }
            if ("conferenceId".equals(name)) {
                ConferenceId conferenceId = createSoapObject(ConferenceId.class, (SoapObject) obj);
                conferenceId.loadFromSoapObject((SoapObject) obj);
                mConferenceId = conferenceId;
            }
            if ("ownerProfileId".equals(name)) {
                ProfileId ownerProfileId = createSoapObject(ProfileId.class, (SoapObject) obj);
                ownerProfileId.loadFromSoapObject((SoapObject) obj);
                mOwnerProfileId = ownerProfileId;
            }
            if ("recording".equals(name)) {
                try {
                    // parseBoolean yields true only for the text "true" in any letter case. Inputs
                    // such as "1", "yes" or "TRUE " with a trailing space all give false.
                    mRecording = Boolean.parseBoolean(obj.toString());
                } catch (NumberFormatException ignored) {
                    mRecording = false;
                }
            }
            if ("startDate".equals(name)) {
                if (!(obj instanceof SoapObject)) {
                    mStartDate = obj.toString();
                } else {
                    mStartDate = "";
                }
            }
            if ("actualStartDate".equals(name)) {
                if (!(obj instanceof SoapObject)) {
                    mActualStartDate = obj.toString();
                } else {
                    mActualStartDate = "";
                }
            }
            if ("duration".equals(name)) {
                try {
                    // Text such as "3600" becomes 3600L. Anything non-numeric, or past the long
                    // range such as "9223372036854775808", falls back to 0L, so 0 can mean either
                    // a real zero or unparseable input.
                    mDuration = Long.parseLong(obj.toString());
                } catch (NumberFormatException ignored) {
                    mDuration = 0L;
                }
            }
            if ("state".equals(name)) {
                // A fresh wrapper is built for each occurrence and parsed by its own
                // loadFromString, and it replaces any earlier state object.
                ConferenceSessionState state = new ConferenceSessionState();
                state.loadFromString(obj.toString());
                mState = state;
            }
            if ("periodical".equals(name)) {
                try {
                    mPeriodical = Boolean.parseBoolean(obj.toString());
                } catch (NumberFormatException ignored) {
                    mPeriodical = false;
                }
            }
            if ("schedule".equals(name)) {
                ScheduleDTO schedule = createSoapObject(ScheduleDTO.class, (SoapObject) obj);
                schedule.loadFromSoapObject((SoapObject) obj);
                mSchedule = schedule;
            }
            if ("rootFolderId".equals(name)) {
                ResourceIdElement rootFolderId = createSoapObject(ResourceIdElement.class, (SoapObject) obj);
                rootFolderId.loadFromSoapObject((SoapObject) obj);
                mRootFolderId = rootFolderId;
            }
            if ("features".equals(name)) {
                // This field is appended to, not assigned. A payload with three "features"
                // properties adds three entries, and calling loadFromSoapObject twice on one
                // instance leaves both sets in the list.
                ConferenceFeatureType features = new ConferenceFeatureType();
                features.loadFromString(obj.toString());
                mFeatures.add(features);
            }
            if ("hasVVoIPSupport".equals(name)) {
                try {
                    mHasVVoIPSupport = Boolean.parseBoolean(obj.toString());
                } catch (NumberFormatException ignored) {
                    mHasVVoIPSupport = false;
                }
            }
            if ("isAudioOnlyMode".equals(name)) {
                try {
                    mIsAudioOnlyMode = Boolean.parseBoolean(obj.toString());
                } catch (NumberFormatException ignored) {
                    mIsAudioOnlyMode = false;
                }
            }
            if ("audioTranslationType".equals(name)) {
                ConferenceTemplateAudioTranslationType audioTranslationType = new ConferenceTemplateAudioTranslationType();
                audioTranslationType.loadFromString(obj.toString());
                mAudioTranslationType = audioTranslationType;
            }
            if ("conferenceType".equals(name)) {
                ConferenceType conferenceType = new ConferenceType();
                conferenceType.loadFromString(obj.toString());
                mConferenceType = conferenceType;
            }
            if ("room".equals(name)) {
                try {
                    mRoom = Boolean.parseBoolean(obj.toString());
                } catch (NumberFormatException ignored) {
                    mRoom = false;
                }
            }
            if ("subscription".equals(name)) {
                SubscriptionDTO subscription = createSoapObject(SubscriptionDTO.class, (SoapObject) obj);
                subscription.loadFromSoapObject((SoapObject) obj);
                mSubscription = subscription;
            }
            if ("conferenceSystemTicketLink".equals(name)) {
                if (!(obj instanceof SoapObject)) {
                    mConferenceSystemTicketLink = obj.toString();
                } else {
                    mConferenceSystemTicketLink = "";
                }
            }
            if ("conferenceNumber".equals(name)) {
                try {
                    // Both conference numbers follow the duration rule: a value like "42" becomes
                    // 42L, and malformed text becomes 0L.
                    mConferenceNumber = Long.parseLong(obj.toString());
                } catch (NumberFormatException ignored) {
                    mConferenceNumber = 0L;
                }
            }
            if ("previousConferenceNumber".equals(name)) {
                try {
                    mPreviousConferenceNumber = Long.parseLong(obj.toString());
                } catch (NumberFormatException ignored) {
                    mPreviousConferenceNumber = 0L;
                }
            }
            if ("sharingLevel".equals(name)) {
                SharingLevel sharingLevel = new SharingLevel();
                sharingLevel.loadFromString(obj.toString());
                mSharingLevel = sharingLevel;
            }
            if ("eventStyle".equals(name)) {
                EventStyleDTO eventStyle = createSoapObject(EventStyleDTO.class, (SoapObject) obj);
                eventStyle.loadFromSoapObject((SoapObject) obj);
                mEventStyle = eventStyle;
            }
            if ("guestLink".equals(name)) {
                if (!(obj instanceof SoapObject)) {
                    mGuestLink = obj.toString();
                } else {
                    mGuestLink = "";
                }
            }
            if ("selfRegistrationLink".equals(name)) {
                if (!(obj instanceof SoapObject)) {
                    mSelfRegistrationLink = obj.toString();
                } else {
                    mSelfRegistrationLink = "";
                }
            }
            if ("autoStartStop".equals(name)) {
                try {
                    mAutoStartStop = Boolean.parseBoolean(obj.toString());
                } catch (NumberFormatException ignored) {
                    mAutoStartStop = false;
                }
            }
            if ("layoutPreference".equals(name)) {
                LayoutPreference layoutPreference = new LayoutPreference();
                layoutPreference.loadFromString(obj.toString());
                mLayoutPreference = layoutPreference;
            }
            if ("layoutId".equals(name)) {
                try {
                    // This field is parsed as an int, unlike the long fields above. "3000000000"
                    // fits a long but overflows an int, so it falls back to 0.
                    mLayoutId = Integer.parseInt(obj.toString());
                } catch (NumberFormatException ignored) {
                    mLayoutId = 0;
                }
            }
        }
    }
}
