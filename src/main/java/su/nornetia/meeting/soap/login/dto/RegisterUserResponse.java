/*
 * Represents a response with no fields of its own, so saving and loading only run the
 * ComplexSoapObject logic.
 */
package su.nornetia.meeting.soap.login.dto;

import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class RegisterUserResponse extends ComplexSoapObject {
	
	public RegisterUserResponse(){
	
	}

	
    @Override
	public void saveToSoapObject(SoapObject object) {
	    super.saveToSoapObject(object);
	}
    
    @Override
	public void loadFromSoapObject(SoapObject object) {
	    super.loadFromSoapObject(object);
	}

}
