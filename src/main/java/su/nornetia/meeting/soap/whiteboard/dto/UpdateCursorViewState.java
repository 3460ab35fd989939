/*
 * Holds a cursor position and visibility and converts them to and from a ksoap2 SoapObject. Only
 * non-null fields are written, after the base class's properties. Loading matches each property by
 * name, with an anonymous nested object matched by its element name. Unknown names are ignored,
 * and absent ones leave their field unchanged.
 */
package su.nornetia.meeting.soap.whiteboard.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class UpdateCursorViewState extends ComplexSoapObject
{  
	public UpdateCursorViewState() {};
	public UpdateCursorViewState(Integer left, Integer top, Boolean visible) {
        mLeft = left;
        mTop = top;
        mVisible = visible;
    };
	
    public Integer  mLeft;
    public Integer  mTop;
    public Boolean  mVisible;
    
    /**
     * The base class writes first, so its properties come before left, top and visible.
     */
    public void saveToSoapObject(SoapObject soapObject){
    	super.saveToSoapObject(soapObject);
    	if (mLeft != null)
    	{			
    		soapObject.addProperty("left", mLeft);
    	}
    	if (mTop != null)
    	{			
    		soapObject.addProperty("top", mTop);
    	}
    	if (mVisible != null)
    	{			
    		soapObject.addProperty("visible", mVisible);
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
			if ("left".equals(propertyName))
            		try
            		{
            			// A value such as "12px" fails to parse and sets the field to 0, while
            			// "12" gives 12.
            			mLeft = Integer.parseInt(property.toString());
            		}
            		catch (NumberFormatException e)
            		{
            			mLeft = 0;	
            		}
			// This check is separate from the one above, so a later duplicate "top" property
			// overwrites an earlier one.
			if ("top".equals(propertyName))
            		try
            		{
            			mTop = Integer.parseInt(property.toString());
            		}
            		catch (NumberFormatException e)
            		{
            			mTop = 0;	
            		}
			try
    		{
				// Boolean.parseBoolean gives true only for "true" in any letter case, so any other
				// text, such as "yes" or "1", gives false.
				if ("visible".equals(propertyName))
					mVisible = Boolean.parseBoolean(property.toString());
    		}
    		catch (NumberFormatException e)
    		{
    			mVisible = false;	
    		}
		}
      }
    
}
