/*
 * Extends a whiteboard element with the kind of change, a group index and the participant who made
 * it. Saving and loading first run WbElementDTO's versions, so this object carries both the
 * element's properties and its own in one SoapObject. Each class's loop ignores names it does not
 * know, which lets both passes read the same property list.
 */
package su.nornetia.meeting.soap.whiteboard.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class WbElementChangeDTO extends WbElementDTO
{  
	public WbElementChangeDTO() {};
	/**
	 * This constructor fills only the change fields, so the element fields it inherits stay null
	 * until they are set or loaded.
	 */
	public WbElementChangeDTO(OperationType operationType, Integer groupIndex, ConferenceSessionParticipantId participantId) {
	    mOperationType = operationType;
	    mGroupIndex = groupIndex;
	    mParticipantId = participantId;
	};
	
    public OperationType  mOperationType;
    public Integer  mGroupIndex;
    public ConferenceSessionParticipantId  mParticipantId;
    
    public void saveToSoapObject(SoapObject soapObject){
    	super.saveToSoapObject(soapObject);
    	if (mOperationType != null)
    	{			
    		// The operation type travels as the text from saveToString, which loadFromString reads
    		// back on load.
    		soapObject.addProperty("operationType", mOperationType.saveToString());
    	}
    	if (mGroupIndex != null)
    	{			
    		soapObject.addProperty("groupIndex", mGroupIndex);
    	}
    	if (mParticipantId != null)
    	{			
    			// The participant is written as a nested "participantId" object instead of a flat
    			// value, so its own fields stay grouped.
    			SoapObject intSo = new SoapObject("", "participantId");
    			mParticipantId.saveToSoapObject(intSo);
    			soapObject.addSoapObject(intSo);
    	}
    }
    
    public void loadFromSoapObject(SoapObject soapObject){
    	super.loadFromSoapObject(soapObject);
        PropertyInfo pi = new PropertyInfo();
        String propertyName;
        int propertyCount = soapObject.getPropertyCount();
        for(int i = 0; i < propertyCount; i++)
		{
        	soapObject.getPropertyInfo(i, pi);
			Object property = pi.getValue();
			propertyName = pi.name;
			if (propertyName == null && property instanceof SoapObject) {
                SoapObject propertySo = (SoapObject) property;
                propertyName = propertySo.getName();
			}
			if ("operationType".equals(propertyName))
			{
            	// A new OperationType is created for each match and filled from the text, and a
            	// repeated property replaces the earlier value.
            	OperationType enumValue = new OperationType();
            	enumValue.loadFromString(property.toString());
            	mOperationType = enumValue;
			}
			if ("groupIndex".equals(propertyName))
            		try
            		{
            			// Text like "two" makes the group index 0 instead of raising an error.
            			mGroupIndex = Integer.parseInt(property.toString());
            		}
            		catch (NumberFormatException e)
            		{
            			mGroupIndex = 0;	
            		}
			if ("participantId".equals(propertyName))
			{
            	// The value is cast to SoapObject, so the participant must arrive as a nested
            	// element.
            	ConferenceSessionParticipantId a = createSoapObject(ConferenceSessionParticipantId.class, (SoapObject) property);
            	a.loadFromSoapObject((SoapObject)property);
            	mParticipantId = a;
			}
		}
      }
    
}
