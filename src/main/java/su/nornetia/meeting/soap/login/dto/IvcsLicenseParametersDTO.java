/*
 * Carries license parameters to and from a ksoap2 SoapObject. saveToSoapObject lets the base class
 * write its properties first, then adds each non-null field as a named property.
 * loadFromSoapObject walks every property of a received object and routes it by name into the
 * matching field. Counts are parsed as Long or Integer, flags as Boolean, notAfter and notBefore
 * are kept as raw text, and domains is a repeated property collected into a list. Fields stay null
 * until a matching property is loaded, and a null field is left out on save, so absence survives a
 * round trip.
 */
package su.nornetia.meeting.soap.login.dto;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class IvcsLicenseParametersDTO extends IvcsDTO {

    public Boolean mAllowConference;
    public Boolean mAllowWebinar;
    /**
     * Starts empty rather than null so the save loop can iterate it without a check. Load appends
     * to it and never clears it, so loading into a reused instance keeps the earlier entries.
     */
    public List<String> mDomains = new ArrayList<String>();
    /**
     * Filled from conferenceCount only. confCount below is a separate property with its own field,
     * and neither name sets the other.
     */
    public Long mConferenceCount;
    public Long mConfCount;
    public Long mWebinarCount;
    public Long mUserCount;
    public Integer mSpeakerCountConference;
    public Integer mAttendeeCountConference;
    public Integer mSpeakerCountWebinar;
    public Integer mAttendeeCountWebinar;
    public Boolean mDocumentEnabledConference;
    public Boolean mWhiteboardEnabledConference;
    public Boolean mPollEnabledConference;
    public Boolean mDesktopsharingEnabledConference;
    public Boolean mRecordingEnabledConference;
    public Boolean mDocumentEnabledWebinar;
    public Boolean mWhiteboardEnabledWebinar;
    public Boolean mPollEnabledWebinar;
    public Boolean mDesktopsharingEnabledWebinar;
    public Boolean mRecordingEnabledWebinar;
    public Boolean mIsExpired;
    public String mNotAfter;
    public String mNotBefore;

    /**
     * addProperty appends, so the base class properties come before these, and these follow in
     * field declaration order.
     */
    @Override public void saveToSoapObject(SoapObject soapObject) {

        super.saveToSoapObject(soapObject);

        if(mAllowConference != null)
            soapObject.addProperty("allowConference", mAllowConference);
        if(mAllowWebinar != null)
            soapObject.addProperty("allowWebinar", mAllowWebinar);
        // Each non-null element becomes its own domains property, in list order. For example, the
        // list a, null, b writes two domains properties, a then b.
        for(String domainsElement : mDomains) {
            if (domainsElement != null)
                soapObject.addProperty("domains", domainsElement);
        }
        if(mConferenceCount != null)
            soapObject.addProperty("conferenceCount", mConferenceCount);
        if(mConfCount != null)
            soapObject.addProperty("confCount", mConfCount);
        if(mWebinarCount != null)
            soapObject.addProperty("webinarCount", mWebinarCount);
        if(mUserCount != null)
            soapObject.addProperty("userCount", mUserCount);
        if(mSpeakerCountConference != null)
            soapObject.addProperty("speakerCountConference", mSpeakerCountConference);
        if(mAttendeeCountConference != null)
            soapObject.addProperty("attendeeCountConference", mAttendeeCountConference);
        if(mSpeakerCountWebinar != null)
            soapObject.addProperty("speakerCountWebinar", mSpeakerCountWebinar);
        if(mAttendeeCountWebinar != null)
            soapObject.addProperty("attendeeCountWebinar", mAttendeeCountWebinar);
        if(mDocumentEnabledConference != null)
            soapObject.addProperty("documentEnabledConference", mDocumentEnabledConference);
        if(mWhiteboardEnabledConference != null)
            soapObject.addProperty("whiteboardEnabledConference", mWhiteboardEnabledConference);
        if(mPollEnabledConference != null)
            soapObject.addProperty("pollEnabledConference", mPollEnabledConference);
        if(mDesktopsharingEnabledConference != null)
            soapObject.addProperty("desktopsharingEnabledConference", mDesktopsharingEnabledConference);
        if(mRecordingEnabledConference != null)
            soapObject.addProperty("recordingEnabledConference", mRecordingEnabledConference);
        if(mDocumentEnabledWebinar != null)
            soapObject.addProperty("documentEnabledWebinar", mDocumentEnabledWebinar);
        if(mWhiteboardEnabledWebinar != null)
            soapObject.addProperty("whiteboardEnabledWebinar", mWhiteboardEnabledWebinar);
        if(mPollEnabledWebinar != null)
            soapObject.addProperty("pollEnabledWebinar", mPollEnabledWebinar);
        if(mDesktopsharingEnabledWebinar != null)
            soapObject.addProperty("desktopsharingEnabledWebinar", mDesktopsharingEnabledWebinar);
        if(mRecordingEnabledWebinar != null)
            soapObject.addProperty("recordingEnabledWebinar", mRecordingEnabledWebinar);
        if(mIsExpired != null)
            soapObject.addProperty("isExpired", mIsExpired);
        if(mNotAfter != null)
            soapObject.addProperty("notAfter", mNotAfter);
        if(mNotBefore != null)
            soapObject.addProperty("notBefore", mNotBefore);
    }

    /**
     * Reads every property once in index order. When a name repeats, the last occurrence wins for
     * scalar fields, while each domains occurrence is added to the list. Unknown names are
     * ignored, and fields with no matching property keep their current values.
     */
    @Override public void loadFromSoapObject(SoapObject soapObject) {

        super.loadFromSoapObject(soapObject);

        // One PropertyInfo is reused, and getPropertyInfo refills it on each pass, so its value
        // and name are read out before the next iteration.
        PropertyInfo propertyInfo = new PropertyInfo();
        int propertyCount = soapObject.getPropertyCount();
        for(int i = 0; i < propertyCount; ++i) {

            soapObject.getPropertyInfo(i, propertyInfo);
            Object object = propertyInfo.getValue();
            String propertyName = propertyInfo.name;
            // A nested element may arrive without a name on its PropertyInfo. The nested object's
            // own element name is used in that case, so it can still be matched.
            if(propertyName == null && object instanceof SoapObject)
                propertyName = ((SoapObject)object).getName();

            // Boolean.parseBoolean gives true only for the text true in any letter case. Any other
            // text, such as 1 or yes, yields false.
            if("allowConference".equals(propertyName))
                try{mAllowConference = Boolean.parseBoolean(object.toString());} catch(NumberFormatException ex){mAllowConference = false;}
            if("allowWebinar".equals(propertyName))
                try{mAllowWebinar = Boolean.parseBoolean(object.toString());} catch(NumberFormatException ex){mAllowWebinar = false;}
            // A nested SoapObject under domains is skipped, so only plain text values reach the
            // list.
            if("domains".equals(propertyName) && !(object instanceof SoapObject))
                mDomains.add(String.valueOf(object.toString()));
            // Text that is not a whole number falls back to 0. For example, 12abc or an empty
            // value gives 0L, while 9000000000 still fits a Long.
            if("conferenceCount".equals(propertyName))
                try{mConferenceCount = Long.parseLong(object.toString());} catch(NumberFormatException ex){mConferenceCount = 0L;}
            if("confCount".equals(propertyName))
                try{mConfCount = Long.parseLong(object.toString());} catch(NumberFormatException ex){mConfCount = 0L;}
            if("webinarCount".equals(propertyName))
                try{mWebinarCount = Long.parseLong(object.toString());} catch(NumberFormatException ex){mWebinarCount = 0L;}
            if("userCount".equals(propertyName))
                try{mUserCount = Long.parseLong(object.toString());} catch(NumberFormatException ex){mUserCount = 0L;}
            // Values beyond the int range also fall back to 0. For example, 3000000000 makes
            // parseInt throw NumberFormatException and is stored as 0.
            if("speakerCountConference".equals(propertyName))
                try{mSpeakerCountConference = Integer.parseInt(object.toString());} catch(NumberFormatException ex){mSpeakerCountConference = 0;}
            if("attendeeCountConference".equals(propertyName))
                try{mAttendeeCountConference = Integer.parseInt(object.toString());} catch(NumberFormatException ex){mAttendeeCountConference = 0;}
            if("speakerCountWebinar".equals(propertyName))
                try{mSpeakerCountWebinar = Integer.parseInt(object.toString());} catch(NumberFormatException ex){mSpeakerCountWebinar = 0;}
            if("attendeeCountWebinar".equals(propertyName))
                try{mAttendeeCountWebinar = Integer.parseInt(object.toString());} catch(NumberFormatException ex){mAttendeeCountWebinar = 0;}
            if("documentEnabledConference".equals(propertyName))
                try{mDocumentEnabledConference = Boolean.parseBoolean(object.toString());} catch(NumberFormatException ex){mDocumentEnabledConference = false;}
            if("whiteboardEnabledConference".equals(propertyName))
                try{mWhiteboardEnabledConference = Boolean.parseBoolean(object.toString());} catch(NumberFormatException ex){mWhiteboardEnabledConference = false;}
            if("pollEnabledConference".equals(propertyName))
                try{mPollEnabledConference = Boolean.parseBoolean(object.toString());} catch(NumberFormatException ex){mPollEnabledConference = false;}
            if("desktopsharingEnabledConference".equals(propertyName))
                try{mDesktopsharingEnabledConference = Boolean.parseBoolean(object.toString());} catch(NumberFormatException ex){mDesktopsharingEnabledConference = false;}
            if("recordingEnabledConference".equals(propertyName))
                try{mRecordingEnabledConference = Boolean.parseBoolean(object.toString());} catch(NumberFormatException ex){mRecordingEnabledConference = false;}
            if("documentEnabledWebinar".equals(propertyName))
                try{mDocumentEnabledWebinar = Boolean.parseBoolean(object.toString());} catch(NumberFormatException ex){mDocumentEnabledWebinar = false;}
            if("whiteboardEnabledWebinar".equals(propertyName))
                try{mWhiteboardEnabledWebinar = Boolean.parseBoolean(object.toString());} catch(NumberFormatException ex){mWhiteboardEnabledWebinar = false;}
            if("pollEnabledWebinar".equals(propertyName))
                try{mPollEnabledWebinar = Boolean.parseBoolean(object.toString());} catch(NumberFormatException ex){mPollEnabledWebinar = false;}
            if("desktopsharingEnabledWebinar".equals(propertyName))
                try{mDesktopsharingEnabledWebinar = Boolean.parseBoolean(object.toString());} catch(NumberFormatException ex){mDesktopsharingEnabledWebinar = false;}
            if("recordingEnabledWebinar".equals(propertyName))
                try{mRecordingEnabledWebinar = Boolean.parseBoolean(object.toString());} catch(NumberFormatException ex){mRecordingEnabledWebinar = false;}
            if("isExpired".equals(propertyName))
                try{mIsExpired = Boolean.parseBoolean(object.toString());} catch(NumberFormatException ex){mIsExpired = false;}
            // A plain value is stored as its text. A nested SoapObject is stored as an empty
            // string instead of its structure.
            if("notAfter".equals(propertyName)) {
                if(!(object instanceof SoapObject)) mNotAfter = String.valueOf(object.toString());
                else mNotAfter = new String();
            }
            if("notBefore".equals(propertyName)) {
                if(!(object instanceof SoapObject)) mNotBefore = String.valueOf(object.toString());
                else mNotBefore = new String();
            }
        }
    }
}
