/*
 * Represents the reply to setting a whiteboard demonstration; saving and loading only call the
 * ComplexSoapObject base class, so it carries no properties of its own.
 */
package su.nornetia.meeting.soap.whiteboard.dto;

import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class SetWhiteboardDemonstrationResponse extends ComplexSoapObject
{  
	public SetWhiteboardDemonstrationResponse() {};
	
    public void saveToSoapObject(SoapObject soapObject){
    	super.saveToSoapObject(soapObject);
    }
    public void loadFromSoapObject(SoapObject soapObject){
    	super.loadFromSoapObject(soapObject);
    }
    
}
