/*
 * Builds the search request for past conference sessions: invited contacts, a name filter, a
 * start/end range, a start index with a fetch size, and sort direction. Save writes one
 * "invitedUsers" child per non-null contact, then each scalar only when it is set. Load walks the
 * properties in order, appending contacts and overwriting scalars by name, so the last duplicate
 * scalar wins.
 */
package su.nornetia.meeting.soap.conference.dto;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

@SuppressWarnings("unused")
public class FindOldConferenceSessions extends ComplexSoapObject {

	
	/**
	 * Starts empty; save iterates it, so it must stay non-null.
	 */
	public List<ContactId> mInvitedUsers;
	
	public String mNameContains;
	
	public String mStart;
	
	public String mEnd;
	
	public Integer mStartIndex;
	
	/**
	 * Paging here is given as a start index plus a count, not an end index.
	 */
	public Integer mFetchSize;
	
	public Boolean mIsAsc;


	public FindOldConferenceSessions() {  mInvitedUsers = new ArrayList<ContactId>();  }

	
	@Override
	public void saveToSoapObject(SoapObject soapObject) {
		super.saveToSoapObject(soapObject);
		
    		 // Null contacts are skipped, and each remaining contact becomes its own same-named
    		 // child element.
    		 for (ContactId item : mInvitedUsers) {
    			if (item != null) {
    			   	SoapObject addSoapObject = new SoapObject("", "invitedUsers");
    				item.saveToSoapObject(addSoapObject);
    				soapObject.addSoapObject(addSoapObject);
    			}
    		  }
    	if (mNameContains != null) {
    		soapObject.addProperty("nameContains", mNameContains);
    	}
    	if (mStart != null) {
    		soapObject.addProperty("start", mStart);
    	}
    	if (mEnd != null) {
    		soapObject.addProperty("end", mEnd);
    	}
    	if (mStartIndex != null) {
    		soapObject.addProperty("startIndex", mStartIndex);
    	}
    	if (mFetchSize != null) {
    		soapObject.addProperty("fetchSize", mFetchSize);
    	}
    	if (mIsAsc != null) {
    		soapObject.addProperty("isAsc", mIsAsc);
    	}

	}

	@Override
	public void loadFromSoapObject(SoapObject soapObject) {
		super.loadFromSoapObject(soapObject);
		
		PropertyInfo pi = new PropertyInfo();
		Object obj = null;
		int propCount =  soapObject.getPropertyCount();
		for (int i = 0; i<propCount; ++i) {
			soapObject.getPropertyInfo(i, pi);
			obj = pi.getValue();
			String name = pi.name;
			// Falls back to the nested element's name when the entry itself is unnamed.
			if (name == null && obj instanceof SoapObject) {
				name = ((SoapObject) obj).getName();
			}

			// Appends without clearing, so repeated loads into one instance accumulate contacts.
			if ("invitedUsers".equals(name)) {
	    	      ContactId tmp = createSoapObject(ContactId.class, (SoapObject) obj);
				  ((ComplexSoapObject)tmp).loadFromSoapObject((SoapObject)obj);
				  mInvitedUsers.add(tmp);
			}
			if ("nameContains".equals(name)) {
				// A nested element where text was expected yields an empty string.
				if (obj instanceof SoapObject) {

					mNameContains = "";

				} else {
					mNameContains = String.valueOf(obj.toString());
				}
			}
			
			if ("start".equals(name)) {
				if (obj instanceof SoapObject) {

					mStart = "";

				} else {
					mStart = String.valueOf(obj.toString());
				}
			}
			
			if ("end".equals(name)) {
				if (obj instanceof SoapObject) {

					mEnd = "";

				} else {
					mEnd = String.valueOf(obj.toString());
				}
			}
			
			if ("startIndex".equals(name)) {
				try {
					mStartIndex = Integer.parseInt(obj.toString());
				} catch (NumberFormatException nfe) {
					mStartIndex = 0;
				}				
			}
			
			// Non-numeric text sets the size to 0. For example, "50" gives 50, while "" gives 0.
			if ("fetchSize".equals(name)) {
				try {
					mFetchSize = Integer.parseInt(obj.toString());
				} catch (NumberFormatException nfe) {
					mFetchSize = 0;
				}				
			}
			
			// Only "true", ignoring case, gives true.
			if ("isAsc".equals(name)) {
				try {
					mIsAsc = Boolean.parseBoolean(obj.toString());
				} catch (NumberFormatException nfe) {
					mIsAsc = false;
				}				
			}
			
		}
	
	}
}
