/*
 * Describes one whiteboard element with its type, attributes, author, change date, ids and SVG
 * markup, and converts it to and from a ksoap2 SoapObject on top of IvcsDTO. Text fields are
 * written as plain properties, the element type as the string from saveToString, and the three id
 * objects as named child SoapObjects. Loading matches each property by name and builds the same
 * shapes back. WbElementChangeDTO and WbPageDTO call these methods for their nested elements.
 */
package su.nornetia.meeting.soap.whiteboard.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class WbElementDTO extends IvcsDTO
{  
	
    /**
     * Sent as text, not as a nested object, and rebuilt from that text with loadFromString.
     */
    public ElementType  mElementType;
    public String  mAttrs;
    public String  mAuthor;
    /**
     * Each of the three id fields is written as a child SoapObject named after the field and read
     * back through createSoapObject.
     */
    public ConferenceSessionParticipantId  mAuthorParticipantId;
    public String  mChangeDate;
    public WbshapeId  mElementId;
    public ResourceId  mResourceId;
    public String  mSvg;
    
    
    /**
     * Null fields are left out, so an element with only svg set produces the base class's
     * properties plus one "svg" property.
     */
    public void saveToSoapObject(SoapObject soapObject){
    	super.saveToSoapObject(soapObject);
    	if (mElementType != null)
    	{			
    		soapObject.addProperty("elementType", mElementType.saveToString());
    	}
    	if (mAttrs != null)
    	{			
    		soapObject.addProperty("attrs", mAttrs);
    	}
    	if (mAuthor != null)
    	{			
    		soapObject.addProperty("author", mAuthor);
    	}
    	if (mAuthorParticipantId != null)
    	{			
    			SoapObject intSo = new SoapObject("", "authorParticipantId");
    			mAuthorParticipantId.saveToSoapObject(intSo);
    			soapObject.addSoapObject(intSo);
    	}
    	if (mChangeDate != null)
    	{			
    		soapObject.addProperty("changeDate", mChangeDate);
    	}
    	if (mElementId != null)
    	{			
    			SoapObject intSo = new SoapObject("", "elementId");
    			mElementId.saveToSoapObject(intSo);
    			soapObject.addSoapObject(intSo);
    	}
    	if (mResourceId != null)
    	{			
    			SoapObject intSo = new SoapObject("", "resourceId");
    			mResourceId.saveToSoapObject(intSo);
    			soapObject.addSoapObject(intSo);
    	}
    	if (mSvg != null)
    	{			
    		soapObject.addProperty("svg", mSvg);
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
			// When a child arrives without a property name, its element name, such as "elementId",
			// is used for matching.
			if (propertyName == null && property instanceof SoapObject) {
                SoapObject propertySo = (SoapObject) property;
                propertyName = propertySo.getName();
			}
			if ("elementType".equals(propertyName))
			{
            	ElementType enumValue = new ElementType();
            	enumValue.loadFromString(property.toString());
            	mElementType = enumValue;
			}
			// For each text field, a value that arrives as a nested object is replaced with an
			// empty string, so the field becomes "" rather than null.
			if ("attrs".equals(propertyName))
            	if (!(property instanceof SoapObject))
            		mAttrs = property.toString();
            	else
            		mAttrs = "";
			if ("author".equals(propertyName))
            	if (!(property instanceof SoapObject))
            		mAuthor = property.toString();
            	else
            		mAuthor = "";
			if ("authorParticipantId".equals(propertyName))
			{
            	// The value must be a SoapObject for this cast to succeed; a plain-text
            	// authorParticipantId would fail here.
            	ConferenceSessionParticipantId a = createSoapObject(ConferenceSessionParticipantId.class, (SoapObject) property);
            	a.loadFromSoapObject((SoapObject)property);
            	mAuthorParticipantId = a;
			}
			if ("changeDate".equals(propertyName))
            	if (!(property instanceof SoapObject))
            		mChangeDate = property.toString();
            	else
            		mChangeDate = "";
			// A repeated id property replaces the object built from the earlier one, so the last
			// occurrence wins.
			if ("elementId".equals(propertyName))
			{
            	WbshapeId a = createSoapObject(WbshapeId.class, (SoapObject) property);
            	a.loadFromSoapObject((SoapObject)property);
            	mElementId = a;
			}
			if ("resourceId".equals(propertyName))
			{
            	ResourceId a = createSoapObject(ResourceId.class, (SoapObject) property);
            	a.loadFromSoapObject((SoapObject)property);
            	mResourceId = a;
			}
			if ("svg".equals(propertyName))
            	if (!(property instanceof SoapObject))
            		mSvg = property.toString();
            	else
            		mSvg = "";
		}
      }
    
}
