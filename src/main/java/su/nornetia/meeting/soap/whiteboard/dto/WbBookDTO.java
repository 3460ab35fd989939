/*
 * Describes a whiteboard book: its name, index, page count and one nested page. Saving adds the
 * IvcsDTO properties first, then the page as a child SoapObject named "page", then the non-null
 * scalars. Loading reverses this by name, rebuilding the page through createSoapObject and its own
 * loadFromSoapObject. Fields whose property is missing keep their previous values.
 */
package su.nornetia.meeting.soap.whiteboard.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class WbBookDTO extends IvcsDTO
{  
	public WbBookDTO() {};
	public WbBookDTO(WbPageDTO page, String name, Integer index, Integer pageCount) {
	    mPage = page;
	    mName = name;
	    mIndex = index;
	    mPageCount = pageCount;
	};
	
    /**
     * A single page, which the page count may exceed, since nothing here ties the two together.
     */
    public WbPageDTO  mPage;
    public String  mName;
    public Integer  mIndex;
    public Integer  mPageCount;
    
    public void saveToSoapObject(SoapObject soapObject){
    	super.saveToSoapObject(soapObject);
    	if (mPage != null)
    	{			
    			// The page's fields go into their own child element, so they do not mix with this
    			// book's own "index" property.
    			SoapObject intSo = new SoapObject("", "page");
    			mPage.saveToSoapObject(intSo);
    			soapObject.addSoapObject(intSo);
    	}
    	if (mName != null)
    	{			
    		soapObject.addProperty("name", mName);
    	}
    	if (mIndex != null)
    	{			
    		soapObject.addProperty("index", mIndex);
    	}
    	if (mPageCount != null)
    	{			
    		soapObject.addProperty("pageCount", mPageCount);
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
			// An unnamed nested object is matched by its element name, so an anonymous "page"
			// child is still recognised.
			if (propertyName == null && property instanceof SoapObject) {
                SoapObject propertySo = (SoapObject) property;
                propertyName = propertySo.getName();
			}
			if ("page".equals(propertyName))
			{
            	WbPageDTO a = createSoapObject(WbPageDTO.class, (SoapObject) property);
            	a.loadFromSoapObject((SoapObject)property);
            	mPage = a;
			}
			// A name that arrives as a nested object rather than text is stored as an empty
			// string, not as the object's text.
			if ("name".equals(propertyName))
            	if (!(property instanceof SoapObject))
            		mName = property.toString();
            	else
            		mName = "";
			if ("index".equals(propertyName))
            		try
            		{
            			// Non-numeric text such as "x" makes the index 0, so 0 can mean either a
            			// real zero or bad input.
            			mIndex = Integer.parseInt(property.toString());
            		}
            		catch (NumberFormatException e)
            		{
            			mIndex = 0;	
            		}
			if ("pageCount".equals(propertyName))
            		try
            		{
            			mPageCount = Integer.parseInt(property.toString());
            		}
            		catch (NumberFormatException e)
            		{
            			mPageCount = 0;	
            		}
		}
      }
    
}
