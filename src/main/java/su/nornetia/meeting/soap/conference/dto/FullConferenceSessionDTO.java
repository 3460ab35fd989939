/*
 * Pairs a conference with its participant list for SOAP transfer. Save writes each non-null
 * participant as a "participants" child element, then the conference as a single "conference"
 * child if set. Load walks the element's properties in order. Participant children are appended to
 * the list, while a "conference" child replaces the current conference, so with duplicates the
 * last one wins.
 */
package su.nornetia.meeting.soap.conference.dto;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class FullConferenceSessionDTO extends IvcsDTO {

	
	public List<MobileConferenceSessionParticipantDTO> mParticipants;
	
	public MobileConferenceSessionDTO mConference;


	/**
	 * Starts with an empty participant list so save and load can use it without a null check.
	 */
	public FullConferenceSessionDTO() {  mParticipants = new ArrayList<MobileConferenceSessionParticipantDTO>();  }
	
	/**
	 * Both arguments are stored by reference; save iterates the participant list, so it must not
	 * be null.
	 */
	public FullConferenceSessionDTO(List<MobileConferenceSessionParticipantDTO> participants,MobileConferenceSessionDTO conference) {
		
		mParticipants = participants;
		
		mConference = conference;
		
	}
	@Override
	public void saveToSoapObject(SoapObject soapObject) {
		super.saveToSoapObject(soapObject);
		
    		 // Repeated same-named children encode the list. Three participants give three
    		 // "participants" elements, and null entries are dropped.
    		 for (MobileConferenceSessionParticipantDTO item : mParticipants) {
    			if (item != null) {
    			   	SoapObject addSoapObject = new SoapObject("", "participants");
    				item.saveToSoapObject(addSoapObject);
    				soapObject.addSoapObject(addSoapObject);
    			}
    		  }
        	// A null conference writes no child at all, and load then leaves the field unchanged.
        	if (mConference != null) {
	   	 		SoapObject addSoapObject = new SoapObject("", "conference");
    	 		mConference.saveToSoapObject(addSoapObject);
        		soapObject.addSoapObject(addSoapObject);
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
			// Unnamed entries that are nested elements are matched by their element name.
			if (name == null && obj instanceof SoapObject) {
				name = ((SoapObject) obj).getName();
			}

			// Each participant is created by createSoapObject, then filled from the same child by
			// its own loadFromSoapObject, and appended without clearing the list.
			if ("participants".equals(name)) {
	    	      MobileConferenceSessionParticipantDTO tmp = createSoapObject(MobileConferenceSessionParticipantDTO.class, (SoapObject) obj);
				  ((ComplexSoapObject)tmp).loadFromSoapObject((SoapObject)obj);
				  mParticipants.add(tmp);
			}
			 if ("conference".equals(name)) {
	    	      mConference= createSoapObject(MobileConferenceSessionDTO.class, (SoapObject) obj);
	    	      ((ComplexSoapObject)mConference).loadFromSoapObject((SoapObject)obj);
    	     }
			
		}
	
	}
}
