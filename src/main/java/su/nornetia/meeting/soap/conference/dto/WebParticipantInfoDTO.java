/*
 * Carries one web participant's details and maps them to and from a ksoap2 SoapObject. These
 * include media stream info keyed by stream type, the media conference id, hand state, profile
 * numbers, protocol, ip, created date and user agent. saveToSoapObject lets the parent IvcsDTO
 * write first and then appends each field that is not null, in a fixed order. loadFromSoapObject
 * lets the parent read first, then walks every property, matches it by name and parses it into the
 * matching field. All fields are public and mutable; the stream map starts empty with each new
 * object.
 */
package su.nornetia.meeting.soap.conference.dto;

import java.util.Hashtable;
import java.util.Map;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class WebParticipantInfoDTO extends IvcsDTO { 
    public WebParticipantInfoDTO() {
        super();
    }

   
    /**
     * Hashtable accepts no null keys or values, which is why loading stores an entry only once
     * both its key and its value were found.
     */
    public Map<MediaStreamType, MediaStreamInfoDTO> mParticipantStreams = new Hashtable<MediaStreamType, MediaStreamInfoDTO>();
    public MediaConferenceId mMediaConferenceId;
    /**
     * Boxed types let null mean absent: each null field is left out of the saved SoapObject.
     */
    public Boolean mHandState;
    public Integer mMaxMediaProfile;
    public ProtocolFamily mProtocol;
    public String mIp;
    public String mCreatedDate;
    public Integer mCurrentProfile;
    public String mUserAgent;
    /**
     * The stream map becomes one participantStreams element holding one entry element per map
     * entry, each with a key text property and a nested value element.
     */
    @Override
    public void saveToSoapObject(final SoapObject soapObject) {
        super.saveToSoapObject(soapObject);
        if (this.mParticipantStreams != null) {
            final SoapObject items = new SoapObject("", "participantStreams");
            // Hashtable iteration has no defined order, so entry elements may come out in any
            // order.
            for(final Map.Entry<MediaStreamType, MediaStreamInfoDTO> entry : this.mParticipantStreams.entrySet() ) {
                final SoapObject soObj_entry = new SoapObject("", "entry");
                final MediaStreamType soObj_key = entry.getKey();
                final MediaStreamInfoDTO soObj_value = entry.getValue();
                if (soObj_key != null) {
                    soObj_entry.addProperty("key", soObj_key.saveToString());
                }
                if (soObj_value != null) {
                    final SoapObject soObjsoObj_value = new SoapObject("", "value");
                    soObj_value.saveToSoapObject(soObjsoObj_value);
                    soObj_entry.addSoapObject(soObjsoObj_value);
                }
                items.addSoapObject(soObj_entry);
            }
            soapObject.addSoapObject(items);
        }
        if (this.mMediaConferenceId != null) {
            final SoapObject mediaConferenceIdSoapObject = new SoapObject("", "mediaConferenceId");
            mMediaConferenceId.saveToSoapObject(mediaConferenceIdSoapObject);
            soapObject.addSoapObject(mediaConferenceIdSoapObject);
        }
        if (this.mHandState != null) {
            soapObject.addProperty("handState", mHandState);
        }
        if (this.mMaxMediaProfile != null) {
            soapObject.addProperty("maxMediaProfile", mMaxMediaProfile);
        }
        if (this.mProtocol != null) {
            soapObject.addProperty("protocol", mProtocol.saveToString());
        }
        if (this.mIp != null) {
            soapObject.addProperty("ip", mIp);
        }
        if (this.mCreatedDate != null) {
            soapObject.addProperty("createdDate", mCreatedDate);
        }
        if (this.mCurrentProfile != null) {
            soapObject.addProperty("currentProfile", mCurrentProfile);
        }
        if (this.mUserAgent != null) {
            soapObject.addProperty("userAgent", mUserAgent);
        }
    }  
    /**
     * Each property is visited once, and a later property with the same name overwrites what an
     * earlier one set. Stream entries are the exception: they are added to the existing map, which
     * is not cleared first.
     */
    @Override
    public void loadFromSoapObject(final SoapObject soapObject) {
        super.loadFromSoapObject(soapObject);
        final PropertyInfo propertyInfo = new PropertyInfo();
        final int propCount = soapObject.getPropertyCount();
        for (int i = 0; i < propCount; ++i) {
            soapObject.getPropertyInfo(i, propertyInfo);
            String key = propertyInfo.name;
            final Object value = propertyInfo.getValue();
            if (key == null && value instanceof SoapObject) {
                key = ((SoapObject) value).getName();
            }
            if ("participantStreams".equals(key)) {
                PropertyInfo soPropertyInfo = new PropertyInfo();
                final SoapObject soapObj = (SoapObject)value;
                for(int si = 0; si < soapObj.getPropertyCount(); si++) {
                    soapObj.getPropertyInfo(si, soPropertyInfo);
                    String soKey = soPropertyInfo.name;
                    // A child without a name is cast to a SoapObject, and its element name is used
                    // as the key instead.
                    if (soKey == null) {
                        soKey = ((SoapObject)soPropertyInfo.getValue()).getName();
                    }
                    if ("entry".equals(soKey)) {
                        // Within one entry, key and value are found by name in either order; if
                        // either appears twice, the last one wins.
                        int soeI = 0;
                        MediaStreamType soObj_key = null;
                        MediaStreamInfoDTO soObj_value = null;
                        final SoapObject eSoapObj = (SoapObject)soPropertyInfo.getValue();
                        PropertyInfo sPropertyInfo = new PropertyInfo();
                        for(; soeI < eSoapObj.getPropertyCount(); soeI++) {
                            eSoapObj.getPropertyInfo(soeI, sPropertyInfo);
                            final Object soValue = sPropertyInfo.getValue();
                            String soeKey = sPropertyInfo.name;
                            if (soeKey == null && soValue instanceof SoapObject) {
                                soeKey = ((SoapObject) soValue).getName();
                            }
                            if ("key".equals(soeKey)) {
                                soObj_key  = new MediaStreamType();
                                // The key arrives as text and is turned into a MediaStreamType
                                // from that string form.
                                soObj_key.loadFromString(soValue.toString());
                            }
                            if ("value".equals(soeKey)) {
                                soObj_value = createSoapObject(MediaStreamInfoDTO.class,
                                        (SoapObject) soValue);
                                soObj_value.loadFromSoapObject((SoapObject) soValue);
                            }
                        }
                        // An entry missing its key or its value is dropped, and a key already in
                        // the map has its value replaced.
                        if(soObj_key!=null && soObj_value!=null) {
                            this.mParticipantStreams.put(soObj_key, soObj_value);
                        }
                    }
                }
            }
            if ("mediaConferenceId".equals(key)) {
                final MediaConferenceId id = createSoapObject(MediaConferenceId.class,
                        (SoapObject) value);
                id.loadFromSoapObject((SoapObject) value);
                this.mMediaConferenceId = id;
            }
            // parseBoolean gives true only for "true" in any letter case, so "1" or "yes" both
            // load as false.
            if ("handState".equals(key)) {
                try {
                    this.mHandState = Boolean.parseBoolean(value.toString());
                } catch (final NumberFormatException e) {
                    this.mHandState = false;
                }
            }
            // Text that is not a whole number falls back to 0: "12" gives 12, but "12.5" or ""
            // gives 0.
            if ("maxMediaProfile".equals(key)) {
                try {
                    this.mMaxMediaProfile = Integer.parseInt(value.toString());
                } catch (final NumberFormatException e) {
                    this.mMaxMediaProfile = 0;
                }
            }
            if ("protocol".equals(key)) {
                final ProtocolFamily val = new ProtocolFamily();
                val.loadFromString(value.toString());
                this.mProtocol = val;
            }
            if ("ip".equals(key)) {
                // A string field that arrives as a nested element rather than as text is stored as
                // an empty string, not parsed.
                if (!(value instanceof SoapObject)) {
                    this.mIp = String.valueOf(value.toString());
                } else {
                    this.mIp = "";
                }
            }
            if ("createdDate".equals(key)) {
                if (!(value instanceof SoapObject)) {
                    this.mCreatedDate = String.valueOf(value.toString());
                } else {
                    this.mCreatedDate = "";
                }
            }
            if ("currentProfile".equals(key)) {
                try {
                    // Same fallback as maxMediaProfile: unparsable text leaves currentProfile at 0
                    // rather than null.
                    this.mCurrentProfile = Integer.parseInt(value.toString());
                } catch (final NumberFormatException e) {
                    this.mCurrentProfile = 0;
                }
            }
            if ("userAgent".equals(key)) {
                if (!(value instanceof SoapObject)) {
                    this.mUserAgent = String.valueOf(value.toString());
                } else {
                    this.mUserAgent = "";
                }
            }
        }
    }
}
