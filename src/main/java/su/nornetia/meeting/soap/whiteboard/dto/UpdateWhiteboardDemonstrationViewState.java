/*
 * Wraps one WhiteboardStateDTO for a view-state update request. On save it nests the state under a
 * child SoapObject named "newState", and on load it rebuilds the state from the matching child.
 * When mNewState is null, nothing beyond the base class's properties is written.
 */
package su.nornetia.meeting.soap.whiteboard.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class UpdateWhiteboardDemonstrationViewState extends ComplexSoapObject
{  
	public UpdateWhiteboardDemonstrationViewState() {};
	public UpdateWhiteboardDemonstrationViewState(WhiteboardStateDTO newState) {
	    mNewState = newState;
	};
	
    public WhiteboardStateDTO  mNewState;
    public void saveToSoapObject(SoapObject soapObject){
    	super.saveToSoapObject(soapObject);
    	if (mNewState != null)
    	{			
    			// The child object has an empty namespace and the name "newState", and that name
    			// is what loadFromSoapObject matches on the way back.
    			SoapObject intSo = new SoapObject("", "newState");
    			mNewState.saveToSoapObject(intSo);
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
			if ("newState".equals(propertyName))
			{
            	// The property is cast to SoapObject, so a "newState" value that arrives as plain
            	// text would fail here. A repeated "newState" replaces the earlier one.
            	WhiteboardStateDTO a = createSoapObject(WhiteboardStateDTO.class, (SoapObject) property);
            	a.loadFromSoapObject((SoapObject)property);
            	mNewState = a;
    		} 
		}
      }
    
}
