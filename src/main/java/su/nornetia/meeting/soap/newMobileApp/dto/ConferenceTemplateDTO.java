/*
 * Converts a conference template between its public fields and a ksoap2 SoapObject, in both
 * directions. saveToSoapObject lets the base class write first, then adds each set field in a
 * fixed order. Null fields and null list entries are left out, the id is nested as a complex
 * element, and the enum-like fields are written as their saveToString text. loadFromSoapObject
 * walks the properties one by one, matches each by tag name and fills the matching field, so tag
 * order in the input does not matter.
 */
package su.nornetia.meeting.soap.newMobileApp.dto;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * Conference template as used by the conference editor. The element names are the same as in the
 * conferenceTemplate service, so the two can be mapped onto each other.
 */
public class ConferenceTemplateDTO extends IvcsDTO {

    public ConferenceTemplateId mId;
    public String mName;
    public Boolean mIsDefault;
    public ConferenceRunType mRunType;
    public ConferenceType mConferenceType;
    public ConferenceTemplateAudioTranslationType mAudioTranslationType;
    /**
     * Starts empty. Each rule becomes its own repeated "attendeeRules" property. Loading appends
     * rather than replaces, so loading into an already filled instance keeps the earlier entries.
     */
    public List<ConferencePermissionType> mAttendeeRules = new ArrayList<ConferencePermissionType>();
    public MediaState mAttendeeMediaState;
    public SharingLevel mSharingLevel;

    public ConferenceTemplateDTO() {
    }

    @Override
    public void saveToSoapObject(SoapObject aSoapObject) {
        super.saveToSoapObject(aSoapObject);

        // save id
        if (mId != null) {
            // The id gets its own element in the empty namespace so its inner properties stay
            // grouped under "id".
            SoapObject mIdSoapObject = new SoapObject("", "id");
            mId.saveToSoapObject(mIdSoapObject);
            aSoapObject.addSoapObject(mIdSoapObject);
        }

        // save name
        if (mName != null) {
            aSoapObject.addProperty("name", mName);
        }

        // save isDefault
        if (mIsDefault != null) {
            aSoapObject.addProperty("isDefault", mIsDefault);
        }

        // save runType
        if (mRunType != null) {
            aSoapObject.addProperty("runType", mRunType.saveToString());
        }

        // save conferenceType
        if (mConferenceType != null) {
            // ConferenceType writes "null" when its value is unset. On load that text matches no
            // constant, so the holder comes back non-null with a null mValue.
            aSoapObject.addProperty("conferenceType", mConferenceType.saveToString());
        }

        // save audioTranslationType
        if (mAudioTranslationType != null) {
            aSoapObject.addProperty("audioTranslationType", mAudioTranslationType.saveToString());
        }

        // save attendeeRules
        for (ConferencePermissionType value : mAttendeeRules) {
            if (value != null) {
                aSoapObject.addProperty("attendeeRules", value.saveToString());
            }
        }

        // save attendeeMediaState
        if (mAttendeeMediaState != null) {
            aSoapObject.addProperty("attendeeMediaState", mAttendeeMediaState.saveToString());
        }

        // save sharingLevel
        if (mSharingLevel != null) {
            aSoapObject.addProperty("sharingLevel", mSharingLevel.saveToString());
        }

    }

    @Override
    public void loadFromSoapObject(SoapObject aSoapObject) {
        super.loadFromSoapObject(aSoapObject);

        // One PropertyInfo is reused for every index. getPropertyInfo refills it, so its name and
        // value are read into locals at once.
        PropertyInfo info = new PropertyInfo();
        int count = aSoapObject.getPropertyCount();
        for (int i = 0; i < count; i++) {
            aSoapObject.getPropertyInfo(i, info);
            Object val = info.getValue();
            String name = info.name;
            // Unnamed complex properties take the element's own name, so nested elements still
            // reach the tag checks below.
            if ((name == null) && (val instanceof SoapObject)) {
                name = ((SoapObject) val).getName();
            }

            if ("id".equals(name)) {
                // Assumes the "id" value is a complex element; a plain value would fail the cast
                // with ClassCastException.
                ConferenceTemplateId tId = createSoapObject(ConferenceTemplateId.class, (SoapObject) val);
                tId.loadFromSoapObject((SoapObject) val);
                mId = tId;
            }
            if ("name".equals(name)) {
                // A complex value under "name" gives an empty string instead of its text.
                if (!(val instanceof SoapObject)) {
                    mName = String.valueOf(val.toString());

                } else {
                    mName = "";
                }

            }
            if ("isDefault".equals(name)) {
                try {
                    // parseBoolean does not throw; it yields true only for "true" in any letter
                    // case, so "1" or "yes" load as false.
                    mIsDefault = Boolean.parseBoolean(val.toString());
                } catch (java.lang.NumberFormatException e) {
                    mIsDefault = false;
                }

            }
            if ("runType".equals(name)) {
                ConferenceRunType tRunType = new ConferenceRunType();
                // A new holder is assigned whatever the text is; only its loadFromString decides
                // what the text maps to.
                tRunType.loadFromString(val.toString());
                mRunType = tRunType;
            }
            if ("conferenceType".equals(name)) {
                ConferenceType tConferenceType = new ConferenceType();
                tConferenceType.loadFromString(val.toString());
                mConferenceType = tConferenceType;
            }
            if ("audioTranslationType".equals(name)) {
                ConferenceTemplateAudioTranslationType tAudioTranslationType = new ConferenceTemplateAudioTranslationType();
                tAudioTranslationType.loadFromString(val.toString());
                mAudioTranslationType = tAudioTranslationType;
            }
            if ("attendeeRules".equals(name)) {
                ConferencePermissionType tAttendeeRules = new ConferencePermissionType();
                tAttendeeRules.loadFromString(val.toString());
                // Each "attendeeRules" tag adds one entry, so repeated tags rebuild the list in
                // input order.
                mAttendeeRules.add(tAttendeeRules);
            }
            if ("attendeeMediaState".equals(name)) {
                MediaState tAttendeeMediaState = new MediaState();
                tAttendeeMediaState.loadFromString(val.toString());
                mAttendeeMediaState = tAttendeeMediaState;
            }
            if ("sharingLevel".equals(name)) {
                SharingLevel tSharingLevel = new SharingLevel();
                tSharingLevel.loadFromString(val.toString());
                mSharingLevel = tSharingLevel;
            }

        }

    }

}
