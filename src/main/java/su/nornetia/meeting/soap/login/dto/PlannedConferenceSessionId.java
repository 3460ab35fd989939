/*
 * Extends ConferenceSessionId with an optional session number. The number is written as
 * "sessionNumber" after the inherited fields and read back by name once the superclass has loaded.
 * A missing property leaves the number unchanged.
 */
package su.nornetia.meeting.soap.login.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class PlannedConferenceSessionId extends ConferenceSessionId{
	
	public Integer mSessionNumber;
	
	public PlannedConferenceSessionId(){
	
	}
	
	public PlannedConferenceSessionId(Integer sessionNumber) {
	    super();
	    this.mSessionNumber = sessionNumber;
	}

	
    @Override
	public void saveToSoapObject(SoapObject object) {
	    super.saveToSoapObject(object);
	    
	    // Null skips the property, so reloading into a freshly built instance keeps the field
	    // null.
	    if(mSessionNumber != null)
        {
            object.addProperty("sessionNumber", mSessionNumber);
        }

	}
    
    @Override
	public void loadFromSoapObject(SoapObject object) {
	    super.loadFromSoapObject(object);
	    
	    PropertyInfo propertyInfo= new PropertyInfo();
	    
	    int count=object.getPropertyCount();
	
	    for(int i=0;i<count;i++)
	    {
	        object.getPropertyInfo(i, propertyInfo);
	        
	        Object propValue = propertyInfo.getValue();
	        
	        String propName = propertyInfo.getName();
	        
	        if (propName == null && propValue instanceof SoapObject)
	        {
	            propName = ((SoapObject)propValue).getName();
	        }
	        			
	        if("sessionNumber".equals(propName))
	        {
	            try{
                    // "7" gives 7, while unparsable text such as "2a" becomes 0 rather than ending
                    // the load.
                    mSessionNumber = Integer.parseInt(propValue.toString());
                }catch(NumberFormatException n){mSessionNumber = 0;}
	        }

	
	    }
	}
}
