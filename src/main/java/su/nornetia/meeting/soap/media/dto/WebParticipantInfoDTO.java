/*
 * Converts a web participant's connection details, including a table of media stream info keyed by
 * stream type, to and from ksoap2 SoapObjects. The table is written as a participantStreams
 * element holding one entry element per map pair, each with a key string and a nested value
 * object, and is read back the same way. Other fields are written only when non-null and are read
 * by matching property names in any order. Loading adds to the existing map rather than replacing
 * it, so loading twice into one object merges the entries.
 */
package su.nornetia.meeting.soap.media.dto;

import java.util.Hashtable;
import java.util.Map;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class WebParticipantInfoDTO  extends IvcsDTO {

	/**
	 * Hashtable is synchronized and rejects null keys and values.
	 */
	public Map<MediaStreamType, MediaStreamInfoDTO> mParticipantStreams = new Hashtable <MediaStreamType, MediaStreamInfoDTO>();

	public MediaConferenceId mMediaConferenceId;

	public Boolean mHandState;
	public Integer mMaxMediaProfile;
	public ProtocolFamily mProtocol;
	public String mIp;
	public String mCreatedDate;
	public Integer mCurrentProfile;
	public String mUserAgent;
	
	// C'tor
	public WebParticipantInfoDTO()
	{
		super();
	}

	// Save object to SoapObject
	public void saveToSoapObject(SoapObject soapObj)
	{
		super.saveToSoapObject(soapObj);
		
		// Because the map starts out empty rather than null, an object that was never filled still
		// writes a participantStreams element, just with no children.
		if (mParticipantStreams != null)
		{
			SoapObject soapObjTmp = new SoapObject("", "participantStreams");
			// Hashtable iteration order is unspecified, so entry elements may come out in any
			// order.
			for (Map.Entry<MediaStreamType, MediaStreamInfoDTO> myEntry : mParticipantStreams.entrySet()) 
			{
				// Map Entry
				SoapObject soapObjEntry = new SoapObject("", "entry");
	            // This object has two fields: key and value
				MediaStreamType soapObjEntryKey = myEntry.getKey();
				MediaStreamInfoDTO soapObjEntryValue = myEntry.getValue();
				if (soapObjEntryKey != null)
				{
					// The stream type key is written as its string form, and the value as a nested
					// element named "value".
					soapObjEntry.addProperty("key", soapObjEntryKey.saveToString());
				}
				if (soapObjEntryValue != null)
				{
					SoapObject soapObjEntryValueTmp = new SoapObject("", "value");
					soapObjEntryValue.saveToSoapObject(soapObjEntryValueTmp);
					soapObjEntry.addSoapObject(soapObjEntryValueTmp);
				}
	            // add entry to owner collection
				soapObjTmp.addSoapObject(soapObjEntry);
			}
			soapObj.addSoapObject(soapObjTmp);
		}
		if (mMediaConferenceId != null)
		{
			SoapObject soapObjTmp = new SoapObject("", "mediaConferenceId");
			mMediaConferenceId.saveToSoapObject(soapObjTmp);
			soapObj.addSoapObject(soapObjTmp);
		}
		if (mHandState != null)
		{
			soapObj.addProperty("handState", mHandState);
		}
		if (mMaxMediaProfile != null)
		{
			soapObj.addProperty("maxMediaProfile", mMaxMediaProfile);
		}
		if (mProtocol != null)
		{
			soapObj.addProperty("protocol", mProtocol.saveToString());
		}
		if (mIp != null)
		{
			soapObj.addProperty("ip", mIp);
		}
		if (mCreatedDate != null)
		{
			soapObj.addProperty("createdDate", mCreatedDate);
		}
		if (mCurrentProfile != null)
		{
			soapObj.addProperty("currentProfile", mCurrentProfile);
		}
		if (mUserAgent != null)
		{
			soapObj.addProperty("userAgent", mUserAgent);
		}

	}

	// Load object from SoapObject
	public void loadFromSoapObject(SoapObject soapObj)
	{
		super.loadFromSoapObject(soapObj);
		
	    PropertyInfo info = new PropertyInfo();
		int count = soapObj.getPropertyCount();
	    for (int i = 0; i < count; ++i)
	    {
	    	soapObj.getPropertyInfo(i,  info);
	    	Object value = info.getValue();
	    	String name = info.getName() != null ? info.getName() : (value instanceof SoapObject ? ((SoapObject)value).getName() : null);

	    	if ("participantStreams".equals(name))
	    	{
	    	    PropertyInfo infoTmp = new PropertyInfo();
	    	    
	    	    // The collection's children are scanned by name; only those named "entry" become
	    	    // map pairs, and any others are skipped.
	    	    SoapObject collection = (SoapObject) value;
	    	    
	    	    for (int j = 0; j < collection.getPropertyCount(); ++j)
	    		{
	    	    	collection.getPropertyInfo(j,  infoTmp);
	    	    	String nameTmp = infoTmp.getName() != null ? infoTmp.getName() : ((SoapObject)infoTmp.getValue()).getName();

	    	    	if ("entry".equals(nameTmp))
	    	    	{
	    	    		// Each entry XML object has two fields: key and value
	    	    		MediaStreamType objEntryKey = null;  // key
	    	    		MediaStreamInfoDTO objEntryValue = null; // value

	    	    		SoapObject objEntry = (SoapObject) infoTmp.getValue();
	    	    		
	    	    		// A fresh PropertyInfo per entry keeps the entry's fields apart from those
	    	    		// read by the outer and collection loops.
	    	    		PropertyInfo infoTmpEntry = new PropertyInfo();
	    	    	    for (int k = 0; k < objEntry.getPropertyCount(); ++k)
	    	    		{
	    	    	    	objEntry.getPropertyInfo(k,  infoTmpEntry);
	    	    	    	Object valueTmpEntry = infoTmpEntry.getValue();
	    	    	    	// As at the top level, an unnamed child takes its nested element's
	    	    	    	// name, or null if it is a plain value.
	    	    	    	String nameTmpEntry = infoTmpEntry.getName() != null ? infoTmpEntry.getName() : (valueTmpEntry instanceof SoapObject ? ((SoapObject)valueTmpEntry).getName() : null);
	    	    	    	
		    	    		if ("key".equals(nameTmpEntry))
		    	    		{
		    	    			// If an entry holds several key or value children, the last one
		    	    			// read wins.
		    	    			objEntryKey = new MediaStreamType();
		    	    			objEntryKey.loadFromString(valueTmpEntry.toString());
		    	    		}
		    	    		if ("value".equals(nameTmpEntry))
		    	    		{
		    	    			MediaStreamInfoDTO member = createSoapObject(MediaStreamInfoDTO.class, (SoapObject) valueTmpEntry);
		    	    			member.loadFromSoapObject((SoapObject) valueTmpEntry);
		    	    			objEntryValue = member;
		    	    		}
	    	    		}
	    	    	    // add new entry to collection of owner
	    	    		if (objEntryKey != null && objEntryValue != null)
	    	    		{
	    	    			// An entry missing either its key or its value is dropped. A key
	    	    			// already in the map has its value replaced.
	    	    			mParticipantStreams.put(objEntryKey, objEntryValue);
	    	    		}
	    	    	}
		    	}
	    	}
	    	if ("mediaConferenceId".equals(name))
	    	{
	    		// The conference id is built through the inherited createSoapObject and filled
	    		// from its nested element.
	    		MediaConferenceId soapObjTmp = createSoapObject(MediaConferenceId.class, (SoapObject) value);
	    		soapObjTmp.loadFromSoapObject((SoapObject) value);
	    		mMediaConferenceId = soapObjTmp;
	    	}
	    	if ("handState".equals(name))
	    	{
				try {
					// Only "true" in any letter case sets the hand state to true; any other text
					// gives false.
					mHandState = Boolean.parseBoolean(value.toString());
				} catch(NumberFormatException e) {
					mHandState = false;
				}
	    	}
	    	if ("maxMediaProfile".equals(name))
	    	{
				try {
					// A non-integer profile such as "3.0" falls back to 0, and so does
					// currentProfile below.
					mMaxMediaProfile = Integer.parseInt(value.toString());
				} catch(NumberFormatException e) {
					mMaxMediaProfile = 0;
				}
	    	}
	    	if ("protocol".equals(name))
	    	{
	    		// The protocol is rebuilt from its string form, the reverse of saveToString on
	    		// save.
	    		ProtocolFamily soapObjTmp = new ProtocolFamily();
	    		soapObjTmp.loadFromString(value.toString());
	    		mProtocol = soapObjTmp;
	    	}
	    	if ("ip".equals(name))
	    	{
    			mIp = !(value instanceof SoapObject) ? String.valueOf(value.toString())  : "";
	    	}
	    	if ("createdDate".equals(name))
	    	{
    			mCreatedDate = !(value instanceof SoapObject) ? String.valueOf(value.toString())  : "";
	    	}
	    	if ("currentProfile".equals(name))
	    	{
				try {
					mCurrentProfile = Integer.parseInt(value.toString());
				} catch(NumberFormatException e) {
					mCurrentProfile = 0;
				}
	    	}
	    	if ("userAgent".equals(name))
	    	{
    			mUserAgent = !(value instanceof SoapObject) ? String.valueOf(value.toString())  : "";
	    	}

	    }
	}
	

}
