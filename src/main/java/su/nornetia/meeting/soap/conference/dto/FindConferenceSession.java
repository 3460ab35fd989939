/*
 * Builds the search request for conference sessions: invited contacts, a name filter, a start/end
 * range, an index window and sort direction. Save writes one "invitedUsers" child element per
 * non-null contact, then each scalar filter only when it is set. Load walks the element's
 * properties in order and assigns by name. Contacts are appended to the list, while scalars are
 * overwritten, so the last duplicate wins.
 */
package su.nornetia.meeting.soap.conference.dto;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

@SuppressWarnings("unused")
public class FindConferenceSession extends ComplexSoapObject {

	
	/**
	 * Created empty by the constructor; saveToSoapObject iterates it, so it must not be replaced
	 * with null.
	 */
	public List<ContactId> mInvitedUsers;
	
	public String mNameContains;
	
	public String mStart;
	
	public String mEnd;
	
	public Integer mStartIndex;
	
	public Integer mEndIndex;
	
	public Boolean mIsAsc;


	/**
	 * Scalar filters start null, meaning "not sent".
	 */
	public FindConferenceSession() {  mInvitedUsers = new ArrayList<ContactId>();  }

	
	@Override
	public void saveToSoapObject(SoapObject soapObject) {
		super.saveToSoapObject(soapObject);
		
    		 // Repeated same-named children represent the list. Two contacts give two
    		 // "invitedUsers" elements, and null entries are skipped.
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
    	if (mEndIndex != null) {
    		soapObject.addProperty("endIndex", mEndIndex);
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
			// Unnamed nested elements are matched by their element name, which is how list
			// children are recognised.
			if (name == null && obj instanceof SoapObject) {
				name = ((SoapObject) obj).getName();
			}

			// Each matching child is appended without clearing the list first, so loading twice
			// into one instance accumulates entries.
			if ("invitedUsers".equals(name)) {
	    	      ContactId tmp = createSoapObject(ContactId.class, (SoapObject) obj);
				  ((ComplexSoapObject)tmp).loadFromSoapObject((SoapObject)obj);
				  mInvitedUsers.add(tmp);
			}
			// Text values are copied as strings; a nested element in place of text becomes an
			// empty string.
			if ("nameContains".equals(name)) {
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
			
			// Text that is not an integer becomes 0. For example, "25" gives 25, but "" or "abc"
			// gives 0.
			if ("startIndex".equals(name)) {
				try {
					mStartIndex = Integer.parseInt(obj.toString());
				} catch (NumberFormatException nfe) {
					mStartIndex = 0;
				}				
			}
			
			if ("endIndex".equals(name)) {
				try {
					mEndIndex = Integer.parseInt(obj.toString());
				} catch (NumberFormatException nfe) {
					mEndIndex = 0;
				}				
			}
			
			// Only "true" in any letter case gives true; everything else gives false.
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
