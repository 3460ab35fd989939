/*
 * Represents the reply to a cursor view-state update; it adds nothing beyond the ComplexSoapObject
 * base class when saving or loading.
 */
package su.nornetia.meeting.soap.whiteboard.dto;

import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class UpdateCursorViewStateResponse extends ComplexSoapObject
{  
	public UpdateCursorViewStateResponse() {};
	public void saveToSoapObject(SoapObject soapObject){
    	super.saveToSoapObject(soapObject);
    }
    
    public void loadFromSoapObject(SoapObject soapObject){
    	super.loadFromSoapObject(soapObject);
    }
}
