/*
 * Holds a subscription's limits, flags and settings and maps them to and from a flat SoapObject.
 * Saving writes each non-null field as one named property, nests the id in its own element, and
 * sends State and ConferenceType as text. Loading walks the properties once and fills whichever
 * field matches each name, after the parent class has run.
 */
package su.nornetia.meeting.soap.newMobileApp.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class SubscriptionDTO extends IvcsDTO {

	public SubscriptionId mId;
	public String mName;
	public String mTitle;
	public Integer mTotalConference;
	public Integer mMaxUsersPerConference;
	public Integer mTotalAudio;
	public Integer mTotalWeb;
	public String mPin;
	public State mState;
	public ConferenceType mConferenceType;
	public Integer mMaxSpeakers;
	public Integer mMaxRecordingStorageDays;
	public Boolean mIframeEnabled;
	public Boolean mVotingEnabled;
	public Boolean mBrandingEnabled;
	public Integer mUseCount;
	public String mRestrictionsIp;
	public String mIncomeCallToMsisdnRestriction;
    public String mServiceName;

	// C'tor
	public SubscriptionDTO()
	{
		super();
	}

	// Save object to SoapObject
	public void saveToSoapObject(SoapObject soapObj)
	{
		super.saveToSoapObject(soapObj);
		
		if (mId != null)
		{
			// The id goes in a child element named id with an empty namespace, the same name the
			// loader looks for.
			SoapObject soapObjTmp = new SoapObject("", "id");
			mId.saveToSoapObject(soapObjTmp);
			soapObj.addSoapObject(soapObjTmp);
		}
		if (mName != null)
		{
			soapObj.addProperty("name", mName);
		}
		if (mTitle != null)
		{
			soapObj.addProperty("title", mTitle);
		}
		if (mTotalConference != null)
		{
			soapObj.addProperty("totalConference", mTotalConference);
		}
		if (mMaxUsersPerConference != null)
		{
			soapObj.addProperty("maxUsersPerConference", mMaxUsersPerConference);
		}
		if (mTotalAudio != null)
		{
			soapObj.addProperty("totalAudio", mTotalAudio);
		}
		if (mTotalWeb != null)
		{
			soapObj.addProperty("totalWeb", mTotalWeb);
		}
		if (mPin != null)
		{
			soapObj.addProperty("pin", mPin);
		}
		if (mState != null)
		{
			// Enum wrappers are sent as their text, so an empty wrapper goes out as the text null.
			soapObj.addProperty("state", mState.saveToString());
		}
		if (mConferenceType != null)
		{
			soapObj.addProperty("conferenceType", mConferenceType.saveToString());
		}
		if (mMaxSpeakers != null)
		{
			soapObj.addProperty("maxSpeakers", mMaxSpeakers);
		}
		if (mMaxRecordingStorageDays != null)
		{
			soapObj.addProperty("maxRecordingStorageDays", mMaxRecordingStorageDays);
		}
		if (mIframeEnabled != null)
		{
			// Flags are added as Boolean objects and skipped entirely when null, so false and
			// unset are sent differently.
			soapObj.addProperty("iframeEnabled", mIframeEnabled);
		}
		if (mVotingEnabled != null)
		{
			soapObj.addProperty("votingEnabled", mVotingEnabled);
		}
		if (mBrandingEnabled != null)
		{
			soapObj.addProperty("brandingEnabled", mBrandingEnabled);
		}
		if (mUseCount != null)
		{
			soapObj.addProperty("useCount", mUseCount);
		}
		if (mRestrictionsIp != null)
		{
			soapObj.addProperty("restrictionsIp", mRestrictionsIp);
		}
		if (mIncomeCallToMsisdnRestriction != null)
		{
			soapObj.addProperty("incomeCallToMsisdnRestriction", mIncomeCallToMsisdnRestriction);
		}
        if (mServiceName != null)
        {
            soapObj.addProperty("serviceName", mServiceName);
        }


	}

	// Load object from SoapObject
	public void loadFromSoapObject(SoapObject soapObj)
	{
		super.loadFromSoapObject(soapObj);
		
	    // One PropertyInfo is reused for every index, so each iteration reads its value and name
	    // straight after filling it.
	    PropertyInfo info = new PropertyInfo();
		int count = soapObj.getPropertyCount();
	    for (int i = 0; i < count; ++i)
	    {
	    	soapObj.getPropertyInfo(i,  info);
	    	Object value = info.getValue();
	    	// The property's own name is used when present; otherwise a nested element lends its
	    	// name, and anything else gets null, which matches no field.
	    	String name = info.getName() != null ? info.getName() : (value instanceof SoapObject ? ((SoapObject)value).getName() : null);

	    	// The checks are separate ifs rather than an else chain, but the names all differ, so
	    	// at most one applies; a repeated name overwrites the earlier value.
	    	if ("id".equals(name))
	    	{
	    		// The id value must be a SoapObject for the cast to succeed.
	    		SubscriptionId soapObjTmp = createSoapObject(SubscriptionId.class, (SoapObject) value);
	    		soapObjTmp.loadFromSoapObject((SoapObject) value);
	    		mId = soapObjTmp;
	    	}
	    	if ("name".equals(name))
	    	{
    			// A nested element in place of plain text gives an empty string instead of the
    			// element's text.
    			mName = !(value instanceof SoapObject) ? String.valueOf(value.toString())  : "";
	    	}
	    	if ("title".equals(name))
	    	{
    			mTitle = !(value instanceof SoapObject) ? String.valueOf(value.toString())  : "";
	    	}
	    	if ("totalConference".equals(name))
	    	{
				try {
					// Non-numeric text, for example 10.5 or an empty string, becomes 0, so 0 may
					// mean either a real zero or an unreadable limit.
					mTotalConference = Integer.parseInt(value.toString());
				} catch(NumberFormatException e) {
					mTotalConference = 0;
				}
	    	}
	    	if ("maxUsersPerConference".equals(name))
	    	{
				try {
					mMaxUsersPerConference = Integer.parseInt(value.toString());
				} catch(NumberFormatException e) {
					mMaxUsersPerConference = 0;
				}
	    	}
	    	if ("totalAudio".equals(name))
	    	{
				try {
					mTotalAudio = Integer.parseInt(value.toString());
				} catch(NumberFormatException e) {
					mTotalAudio = 0;
				}
	    	}
	    	if ("totalWeb".equals(name))
	    	{
				try {
					mTotalWeb = Integer.parseInt(value.toString());
				} catch(NumberFormatException e) {
					mTotalWeb = 0;
				}
	    	}
	    	if ("pin".equals(name))
	    	{
    			mPin = !(value instanceof SoapObject) ? String.valueOf(value.toString())  : "";
	    	}
	    	if ("state".equals(name))
	    	{
	    		State soapObjTmp = new State();
	    		// Unknown state text creates a State holding null, so the field is set rather than
	    		// left missing.
	    		soapObjTmp.loadFromString(value.toString());
	    		mState = soapObjTmp;
	    	}
	    	if ("conferenceType".equals(name))
	    	{
	    		ConferenceType soapObjTmp = new ConferenceType();
	    		soapObjTmp.loadFromString(value.toString());
	    		mConferenceType = soapObjTmp;
	    	}
	    	if ("maxSpeakers".equals(name))
	    	{
				try {
					mMaxSpeakers = Integer.parseInt(value.toString());
				} catch(NumberFormatException e) {
					mMaxSpeakers = 0;
				}
	    	}
	    	if ("maxRecordingStorageDays".equals(name))
	    	{
				try {
					// Storage days read as 0 when the text is not a whole number, such as 30d.
					mMaxRecordingStorageDays = Integer.parseInt(value.toString());
				} catch(NumberFormatException e) {
					mMaxRecordingStorageDays = 0;
				}
	    	}
	    	if ("iframeEnabled".equals(name))
	    	{
				try {
					// parseBoolean gives true only for true in any letter case; yes, 1 or an empty
					// string all give false.
					mIframeEnabled = Boolean.parseBoolean(value.toString());
				} catch(NumberFormatException e) {
					mIframeEnabled = false;
				}
	    	}
	    	if ("votingEnabled".equals(name))
	    	{
				try {
					mVotingEnabled = Boolean.parseBoolean(value.toString());
				} catch(NumberFormatException e) {
					mVotingEnabled = false;
				}
	    	}
	    	if ("brandingEnabled".equals(name))
	    	{
				try {
					mBrandingEnabled = Boolean.parseBoolean(value.toString());
				} catch(NumberFormatException e) {
					mBrandingEnabled = false;
				}
	    	}
	    	if ("useCount".equals(name))
	    	{
				try {
					// An unreadable count also falls back to 0.
					mUseCount = Integer.parseInt(value.toString());
				} catch(NumberFormatException e) {
					mUseCount = 0;
				}
	    	}
	    	if ("restrictionsIp".equals(name))
	    	{
    			// As with the other text fields, a nested element here leaves an empty string.
    			mRestrictionsIp = !(value instanceof SoapObject) ? String.valueOf(value.toString())  : "";
	    	}
	    	if ("incomeCallToMsisdnRestriction".equals(name))
	    	{
    			mIncomeCallToMsisdnRestriction = !(value instanceof SoapObject) ? String.valueOf(value.toString())  : "";
	    	}
	    	if ("serviceName".equals(name))
	    	{
	    	    // serviceName is read the same way: plain text is kept, and a nested element
	    	    // becomes an empty string.
	    	    mServiceName = !(value instanceof SoapObject) ? String.valueOf(value.toString()) : "";
	    	}

	    }
	}
	

}
