/*
 * Represents a whiteboard shape identifier that adds no fields; saving and loading only call the
 * EntityId base class.
 */
package su.nornetia.meeting.soap.whiteboard.dto;

import org.ksoap2.serialization.SoapObject;

public class WbshapeId extends EntityId
{  
    
    public void saveToSoapObject(SoapObject soapObject){
    	super.saveToSoapObject(soapObject);
    }
    
    public void loadFromSoapObject(SoapObject soapObject){
    	super.loadFromSoapObject(soapObject);
      }
    
}
