/*
 * Represents the reply to a demonstration view-state update; saving and loading only call the
 * ComplexSoapObject base class.
 */
package su.nornetia.meeting.soap.whiteboard.dto;

import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class UpdateWhiteboardDemonstrationViewStateResponse extends ComplexSoapObject
{  
	public UpdateWhiteboardDemonstrationViewStateResponse() {};
	public void saveToSoapObject(SoapObject soapObject){
    	super.saveToSoapObject(soapObject);
    }
    
    public void loadFromSoapObject(SoapObject soapObject){
    	super.loadFromSoapObject(soapObject);
    }
}
