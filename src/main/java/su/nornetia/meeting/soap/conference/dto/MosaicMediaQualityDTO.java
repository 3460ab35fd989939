/*
 * Adds an optional bitrate to MediaQualityDTO, written as a "bitrate" SOAP property and read back
 * by scanning every property of the received object.
 */
package su.nornetia.meeting.soap.conference.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class MosaicMediaQualityDTO extends MediaQualityDTO{
	
	public Integer mBitrate;
	
	public MosaicMediaQualityDTO(){
	
	}
	
	public MosaicMediaQualityDTO(Integer bitrate) {
	    super();
	    this.mBitrate = bitrate;
	}

	
    @Override
	public void saveToSoapObject(SoapObject object) {
	    super.saveToSoapObject(object);
	    
	    // A null bitrate is left out of the request instead of being sent.
	    if(mBitrate != null)
        {
            object.addProperty("bitrate", mBitrate);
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
	        
	        // A property without its own name takes the name of its nested SoapObject.
	        if (propName == null && propValue instanceof SoapObject)
	        {
	            propName = ((SoapObject)propValue).getName();
	        }
	        
	        if("bitrate".equals(propName))
	        {
	            // A non-numeric value such as "abc" becomes 0, while "500" becomes 500; if several
	            // bitrate properties arrive, the last one wins.
	            try{
                    mBitrate = Integer.parseInt(propValue.toString());
                }catch(NumberFormatException n){mBitrate = 0;}
	        }
	
	    }
	}
}
