/*
 * Describes one whiteboard page: its index, the document page it relates to, its elements and its
 * size. Saving writes the IvcsDTO properties first, then the index and document id, then one child
 * SoapObject named "elementDTOs" for each element, then width and height. Loading matches
 * properties by name, appends each "elementDTOs" child to the list in order and parses the size as
 * floats. Fields with no matching property keep their prior values.
 */
package su.nornetia.meeting.soap.whiteboard.dto;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class WbPageDTO extends IvcsDTO
{  
	public WbPageDTO() {};
	/**
	 * The list passed in becomes the field itself, so saving would fail if it is null, and later
	 * changes made through the caller's reference show up here.
	 */
	public WbPageDTO(Integer index, ResourceId documentPageId, List<WbElementDTO> elementDTO, Float pageWidth, Float pageHeight) {
	    mIndex = index;
	    mDocumentPageId = documentPageId;
	    mElementDTOs = elementDTO;
	    mPageWidth = pageWidth;
	    mPageHeight = pageHeight;
	};
	
    public Integer  mIndex;
    public ResourceId  mDocumentPageId;
    /**
     * Starts empty, so a page built with the no-argument constructor saves no elements rather than
     * failing.
     */
    public List<WbElementDTO> mElementDTOs = new ArrayList<WbElementDTO>();
    public Float  mPageWidth;
    public Float  mPageHeight;
    
    public void saveToSoapObject(SoapObject soapObject){
    	super.saveToSoapObject(soapObject);
    	if (mIndex != null)
    	{			
    		soapObject.addProperty("index", mIndex);
    	}
    	if (mDocumentPageId != null)
    	{			
    			SoapObject intSo = new SoapObject("", "documentPageId");
    			mDocumentPageId.saveToSoapObject(intSo);
    			soapObject.addSoapObject(intSo);
    	}
    	// Every element shares the same repeated element name, and list order is the only order
    	// information, so three elements become three "elementDTOs" children in list order.
    	for (WbElementDTO k : mElementDTOs)
    	{			
    		// Null entries are dropped, so a list of four with one null is written as three
    		// children.
    		if (k != null)
    		{
    			SoapObject intSo = new SoapObject("", "elementDTOs");
    			k.saveToSoapObject(intSo);
    			soapObject.addSoapObject(intSo);
    		}
    	}
    	if (mPageWidth != null)
    	{			
    		soapObject.addProperty("pageWidth", mPageWidth);
    	}
    	if (mPageHeight != null)
    	{			
    		soapObject.addProperty("pageHeight", mPageHeight);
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
			if ("index".equals(propertyName))
            		try
            		{
            			mIndex = Integer.parseInt(property.toString());
            		}
            		catch (NumberFormatException e)
            		{
            			mIndex = 0;	
            		}
			if ("documentPageId".equals(propertyName))
			{
            	ResourceId a = createSoapObject(ResourceId.class, (SoapObject) property);
            	a.loadFromSoapObject((SoapObject)property);
            	mDocumentPageId = a;
			}
			// Appended rather than assigned, so loading into a page that already holds elements
			// adds to them.
			if ("elementDTOs".equals(propertyName))
			{
            	WbElementDTO a = createSoapObject(WbElementDTO.class, (SoapObject) property);
            	a.loadFromSoapObject((SoapObject)property);
            	mElementDTOs.add(a);
    		} 
			if ("pageWidth".equals(propertyName))
            		try
            		{
            			// "210.5" parses to 210.5f, while text such as "auto" falls to the catch
            			// and gives 0.0f.
            			mPageWidth = Float.parseFloat(property.toString());
            		}
            		catch (NumberFormatException e)
            		{
            			mPageWidth = (float) 0.0;	
            		}
			if ("pageHeight".equals(propertyName))
            		try
            		{
            			mPageHeight = Float.parseFloat(property.toString());
            		}
            		catch (NumberFormatException e)
            		{
            			mPageHeight = (float) 0.0;	
            		}
		}
      }
    
}
