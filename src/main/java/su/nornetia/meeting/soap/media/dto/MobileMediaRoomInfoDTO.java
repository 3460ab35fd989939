/*
 * Carries the state of a media room to and from SOAP: participants, room and session state,
 * permissions, stream publish URLs, audio-room details and counts. saveToSoapObject first lets the
 * parent write its part. It then adds each non-null field, writing nested DTOs as child objects
 * named after the field and enum-like types as their text names. loadFromSoapObject walks every
 * property once, matches it by name and fills the field. Properties with unknown names are
 * skipped, and fields whose property is absent keep whatever value they held before the call.
 */
package su.nornetia.meeting.soap.media.dto;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class MobileMediaRoomInfoDTO extends IvcsDTO {
    public ConferenceSessionParticipantId mCurrentConferenceSessionParticipantId;
    /**
     * Starts empty and only loadFromSoapObject appends to it, so loading into an instance that
     * already holds participants adds to them instead of replacing them.
     */
    public List<ParticipantDTO> mParticipants = new ArrayList<ParticipantDTO>();
    public MediaRoomState mCurrentRoomState;
    public PresentationDTO mPresentation;
    public LiveConferenceSessionDTO mCurrentSession;
    /**
     * Null means the value was never set or received; saveToSoapObject leaves out every null
     * field, so the property is then absent from the message.
     */
    public Boolean mInquiriesActive;
    /**
     * Same append-only rule as mParticipants; each entry is written as its own repeated
     * permissions property.
     */
    public List<ConferencePermissionType> mPermissions = new ArrayList<ConferencePermissionType>();
    public MediaPresetLevel mActivePreset;
    public PrivateRoomInfoDTO mPrivateRoomInfo;
    public Integer mParticipantCount;
    public Integer mFrameCount;
    public String mExternalStream;
    public String mAudioRoomPhone;
    public String mAudioRoomNumber;
    public String mAudioRoomPassword;
    public Boolean mAudioTranslationAllowed;
    public String mSpeakerStreamPublishUrl;
    public String mScreenShareStreamPublishUrl;
    public ProtocolFamily mProtocol;
    public MediaState mSubscribeLimit;
    public ConferenceAlertDTO mConferenceAlert;

    public MobileMediaRoomInfoDTO() {
    }
    
    public void saveToSoapObject(SoapObject object) {
        super.saveToSoapObject(object);

        if (this.mCurrentConferenceSessionParticipantId != null) {
            // The empty namespace and the field name as element name matter, because
            // loadFromSoapObject matches nested objects by exactly this name.
            SoapObject tmp = new SoapObject("","currentConferenceSessionParticipantId");
            this.mCurrentConferenceSessionParticipantId.saveToSoapObject(tmp);
            object.addSoapObject(tmp);
        }   
        // One participants element is written per list entry, in list order. Null entries are
        // skipped, so a list of three with one null yields two elements.
        for (ParticipantDTO t : this.mParticipants) {
            if (t != null) {
                SoapObject tmp = new SoapObject("","participants");
                t.saveToSoapObject(tmp);
                object.addSoapObject(tmp);
            }   
        }       
        if (this.mCurrentRoomState != null) {
            object.addProperty("currentRoomState", this.mCurrentRoomState.saveToString());
        }   
        if (this.mPresentation != null) {
            SoapObject tmp = new SoapObject("","presentation");
            this.mPresentation.saveToSoapObject(tmp);
            object.addSoapObject(tmp);
        }   
        if (this.mCurrentSession != null) {
            SoapObject tmp = new SoapObject("","currentSession");
            this.mCurrentSession.saveToSoapObject(tmp);
            object.addSoapObject(tmp);
        }   
        if (this.mInquiriesActive != null) {
            // Boolean and Integer fields go in as their boxed values rather than as text, unlike
            // the enum-like fields written through saveToString.
            object.addProperty("inquiriesActive", this.mInquiriesActive);
        }   
        for (ConferencePermissionType t : this.mPermissions) {
            if (t != null) {
                // Permissions are flat text properties, not child objects, and all of them share
                // the name permissions.
                object.addProperty("permissions", t.saveToString());
            }   
        }           
        if (this.mActivePreset != null) {
            object.addProperty("activePreset", this.mActivePreset.saveToString());
        }   
        if (this.mPrivateRoomInfo != null) {
            SoapObject tmp = new SoapObject("","privateRoomInfo");
            this.mPrivateRoomInfo.saveToSoapObject(tmp);
            object.addSoapObject(tmp);
        }   
        if (this.mParticipantCount != null) {
            object.addProperty("participantCount", this.mParticipantCount);
        }   
        if (this.mFrameCount != null) {
            object.addProperty("frameCount", this.mFrameCount);
        }   
        if (this.mExternalStream != null) {
            object.addProperty("externalStream", this.mExternalStream);
        }   
        if (this.mAudioRoomPhone != null) {
            object.addProperty("audioRoomPhone", this.mAudioRoomPhone);
        }   
        if (this.mAudioRoomNumber != null) {
            object.addProperty("audioRoomNumber", this.mAudioRoomNumber);
        }   
        if (this.mAudioRoomPassword != null) {
            object.addProperty("audioRoomPassword", this.mAudioRoomPassword);
        }   
        if (this.mAudioTranslationAllowed != null) {
            object.addProperty("audioTranslationAllowed", this.mAudioTranslationAllowed);
        }   
        if (this.mSpeakerStreamPublishUrl != null) {
            object.addProperty("speakerStreamPublishUrl", this.mSpeakerStreamPublishUrl);
        }   
        if (this.mScreenShareStreamPublishUrl != null) {
            object.addProperty("screenShareStreamPublishUrl", this.mScreenShareStreamPublishUrl);
        }   
        if (this.mProtocol != null) {
            // protocol and subscribeLimit are written by name through saveToString; a MediaState
            // holding no value is written as the text null.
            object.addProperty("protocol", this.mProtocol.saveToString());
        }   
        if (this.mSubscribeLimit != null) {
            object.addProperty("subscribeLimit", this.mSubscribeLimit.saveToString());
        }   
        if (this.mConferenceAlert != null) {
            SoapObject tmp = new SoapObject("","conferenceAlert");
            this.mConferenceAlert.saveToSoapObject(tmp);
            object.addSoapObject(tmp);
        }   
    }

    public void loadFromSoapObject(SoapObject object) {
        super.loadFromSoapObject(object);

        // getPropertyInfo overwrites this one PropertyInfo for each index, so name and value are
        // read out before the next iteration.
        PropertyInfo propertyInfo = new PropertyInfo();
        int count = object.getPropertyCount();

        for (int pi = 0; pi < count; ++pi) {
            object.getPropertyInfo(pi, propertyInfo);
            Object propertyValue = propertyInfo.getValue();
            String propertyName = propertyInfo.getName();
            // A nested object may arrive without a property name. Its own element name is then
            // used, which is how the child objects written by saveToSoapObject are found.
            if (propertyName == null && propertyValue instanceof SoapObject) {
                propertyName = ((SoapObject)propertyValue).getName();
            }

            if ("currentConferenceSessionParticipantId".equals(propertyName)) {
                // The value is cast to SoapObject, so text arriving under this name would throw
                // ClassCastException. The instance returned by createSoapObject is then filled
                // from the child object.
                ConferenceSessionParticipantId tmp = createSoapObject(ConferenceSessionParticipantId.class,(SoapObject)propertyValue);
                tmp.loadFromSoapObject((SoapObject)propertyValue);
                this.mCurrentConferenceSessionParticipantId = tmp;
            }
            // Each participants element is appended, so the list follows the document order of the
            // elements.
            if ("participants".equals(propertyName)) {
                ParticipantDTO tmp = createSoapObject(ParticipantDTO.class,(SoapObject)propertyValue);
                tmp.loadFromSoapObject((SoapObject)propertyValue);
                this.mParticipants.add(tmp);
            }
            // An unknown room-state name still sets a MediaRoomState, but one whose value is null.
            if ("currentRoomState".equals(propertyName)) {
                MediaRoomState tmp = new MediaRoomState();
                tmp.loadFromString(propertyValue.toString());
                this.mCurrentRoomState = tmp;
            }
            if ("presentation".equals(propertyName)) {
                PresentationDTO tmp = createSoapObject(PresentationDTO.class,(SoapObject)propertyValue);
                tmp.loadFromSoapObject((SoapObject)propertyValue);
                this.mPresentation = tmp;
            }
            if ("currentSession".equals(propertyName)) {
                LiveConferenceSessionDTO tmp = createSoapObject(LiveConferenceSessionDTO.class,(SoapObject)propertyValue);
                tmp.loadFromSoapObject((SoapObject)propertyValue);
                this.mCurrentSession = tmp;
            }
            if ("inquiriesActive".equals(propertyName)) {
                try {
                    // parseBoolean does not throw, and any text other than true in any case gives
                    // false: TRUE gives true and 1 gives false.
                    this.mInquiriesActive = Boolean.parseBoolean(propertyValue.toString());
                } catch(NumberFormatException nfe) {
                    this.mInquiriesActive = false;
                }
            }
            // Each permissions property appends one entry, whatever its text.
            if ("permissions".equals(propertyName)) {
                ConferencePermissionType tmp = new ConferencePermissionType();
                tmp.loadFromString(propertyValue.toString());
                this.mPermissions.add(tmp);
            }
            if ("activePreset".equals(propertyName)) {
                MediaPresetLevel tmp = new MediaPresetLevel();
                tmp.loadFromString(propertyValue.toString());
                this.mActivePreset = tmp;
            }
            if ("privateRoomInfo".equals(propertyName)) {
                PrivateRoomInfoDTO tmp = createSoapObject(PrivateRoomInfoDTO.class,(SoapObject)propertyValue);
                tmp.loadFromSoapObject((SoapObject)propertyValue);
                this.mPrivateRoomInfo = tmp;
            }
            if ("participantCount".equals(propertyName)) {
                try {
                    // Text such as 12 gives 12. Text that is not a whole number in int range, such
                    // as 3000000000 or an empty string, falls back to 0, which then looks the same
                    // as a real zero.
                    this.mParticipantCount = Integer.parseInt(propertyValue.toString());
                } catch(NumberFormatException nfe) {
                    this.mParticipantCount = 0;
                }
            }
            if ("frameCount".equals(propertyName)) {
                try {
                    // Same rule as participantCount: malformed or out-of-range text becomes 0.
                    this.mFrameCount = Integer.parseInt(propertyValue.toString());
                } catch(NumberFormatException nfe) {
                    this.mFrameCount = 0;
                }
            }
            if ("externalStream".equals(propertyName)) {
                // A value that is itself a SoapObject carries no plain text, so the field is set
                // to an empty string instead of the object's string form.
                if (!(propertyValue instanceof SoapObject)) {
                    this.mExternalStream = String.valueOf(propertyValue.toString());
                } else {
                    this.mExternalStream = "";
                }
            }
            if ("audioRoomPhone".equals(propertyName)) {
                if (!(propertyValue instanceof SoapObject)) {
                    this.mAudioRoomPhone = String.valueOf(propertyValue.toString());
                } else {
                    this.mAudioRoomPhone = "";
                }
            }
            if ("audioRoomNumber".equals(propertyName)) {
                // The number is kept as text, so leading zeros or other non-digit content pass
                // through unchanged.
                if (!(propertyValue instanceof SoapObject)) {
                    this.mAudioRoomNumber = String.valueOf(propertyValue.toString());
                } else {
                    this.mAudioRoomNumber = "";
                }
            }
            if ("audioRoomPassword".equals(propertyName)) {
                if (!(propertyValue instanceof SoapObject)) {
                    this.mAudioRoomPassword = String.valueOf(propertyValue.toString());
                } else {
                    this.mAudioRoomPassword = "";
                }
            }
            if ("audioTranslationAllowed".equals(propertyName)) {
                try {
                    // Same parsing as inquiriesActive: only true, ignoring case, yields true.
                    this.mAudioTranslationAllowed = Boolean.parseBoolean(propertyValue.toString());
                } catch(NumberFormatException nfe) {
                    this.mAudioTranslationAllowed = false;
                }
            }
            if ("speakerStreamPublishUrl".equals(propertyName)) {
                if (!(propertyValue instanceof SoapObject)) {
                    this.mSpeakerStreamPublishUrl = String.valueOf(propertyValue.toString());
                } else {
                    this.mSpeakerStreamPublishUrl = "";
                }
            }
            if ("screenShareStreamPublishUrl".equals(propertyName)) {
                if (!(propertyValue instanceof SoapObject)) {
                    this.mScreenShareStreamPublishUrl = String.valueOf(propertyValue.toString());
                } else {
                    this.mScreenShareStreamPublishUrl = "";
                }
            }
            if ("protocol".equals(propertyName)) {
                ProtocolFamily tmp = new ProtocolFamily();
                tmp.loadFromString(propertyValue.toString());
                this.mProtocol = tmp;
            }
            if ("subscribeLimit".equals(propertyName)) {
                // Reuses MediaState. An unrecognised name leaves a holder with a null value, as
                // with the other text-named types.
                MediaState tmp = new MediaState();
                tmp.loadFromString(propertyValue.toString());
                this.mSubscribeLimit = tmp;
            }
            if ("conferenceAlert".equals(propertyName)) {
                // Same pattern as the other nested objects; a second conferenceAlert element would
                // replace the first, as with every single-valued field.
                ConferenceAlertDTO tmp = createSoapObject(ConferenceAlertDTO.class,(SoapObject)propertyValue);
                tmp.loadFromSoapObject((SoapObject)propertyValue);
                this.mConferenceAlert = tmp;
            }
        }
    }
}
