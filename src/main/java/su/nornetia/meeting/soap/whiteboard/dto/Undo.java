/*
 * Holds a request that names a whiteboard book and page by index, and converts it to and from a
 * ksoap2 SoapObject. Saving lets the base class write first and then adds only the indexes that
 * are set. Loading walks the properties, matches them by name and parses them as integers. A field
 * whose property is missing keeps its current value.
 */
package su.nornetia.meeting.soap.whiteboard.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class Undo extends ComplexSoapObject
{  
	public Undo() {};
	public Undo(Integer bookIndex, Integer pageIndex) {
	    mBookIndex = bookIndex;
	    mPageIndex = pageIndex;
	};
	
    public Integer  mBookIndex;
    public Integer  mPageIndex;
    
    public void saveToSoapObject(SoapObject soapObject){
    	super.saveToSoapObject(soapObject);
    	if (mBookIndex != null)
    	{			
    		soapObject.addProperty("bookIndex", mBookIndex);
    	}
    	if (mPageIndex != null)
    	{			
    		soapObject.addProperty("pageIndex", mPageIndex);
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
			// A nested object may arrive without a property name, so the object's own element name
			// is used for matching.
			if (propertyName == null && property instanceof SoapObject) {
                SoapObject propertySo = (SoapObject) property;
                propertyName = propertySo.getName();
			}
			if ("bookIndex".equals(propertyName))
            		try
            		{
            			// Text that is not an integer, such as "abc", is caught and gives 0 rather
            			// than stopping the load, while "7" gives 7.
            			mBookIndex = Integer.parseInt(property.toString());
            		}
            		catch (NumberFormatException e)
            		{
            			mBookIndex = 0;	
            		}
			if ("pageIndex".equals(propertyName))
            		try
            		{
            			mPageIndex = Integer.parseInt(property.toString());
            		}
            		catch (NumberFormatException e)
            		{
            			mPageIndex = 0;	
            		}
		}
      }
    
}
