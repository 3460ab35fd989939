/*
 * Holds the list of element changes returned by an undo. Each change is written as its own nested
 * SoapObject named "return", and on load each property named "return" is rebuilt into a
 * WbElementChangeDTO. The list keeps the order of the properties.
 */
package su.nornetia.meeting.soap.whiteboard.dto;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class UndoResponse extends ComplexSoapObject
{  
	public UndoResponse() {};
	/**
	 * The given list becomes the field itself, so it must not be null before saving, because the
	 * save loop iterates it directly.
	 */
	public UndoResponse(List<WbElementChangeDTO> returnValue) {
	    mReturn = returnValue;
	};
	
    public List<WbElementChangeDTO> mReturn = new ArrayList<WbElementChangeDTO>();
    
    public void saveToSoapObject(SoapObject soapObject){
    	super.saveToSoapObject(soapObject);
    	for (WbElementChangeDTO k : mReturn)
    	{			
    		// Null entries are skipped, so a list of three changes with one null is written as two
    		// "return" elements.
    		if (k != null)
    		{
    			SoapObject intSo = new SoapObject("", "return");
    			k.saveToSoapObject(intSo);
    			soapObject.addSoapObject(intSo);
    		}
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
			// Matches are appended to whatever mReturn already holds, so loading twice into the
			// same object duplicates the entries.
			if ("return".equals(propertyName))
			{
            	WbElementChangeDTO a = createSoapObject(WbElementChangeDTO.class, (SoapObject) property);
            	a.loadFromSoapObject((SoapObject)property);
            	mReturn.add(a);
    		} 
		}
      }
    
}
