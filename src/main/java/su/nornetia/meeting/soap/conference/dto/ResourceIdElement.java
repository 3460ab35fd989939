/*
 * An EntityId subclass with no fields; its constructor and both SOAP methods pass straight through
 * to EntityId unchanged.
 */
package su.nornetia.meeting.soap.conference.dto;

import org.ksoap2.serialization.SoapObject;

public class ResourceIdElement extends EntityId {
	
	// Constructors
	
	public ResourceIdElement() {
	}
	
	@Override
	public void saveToSoapObject(SoapObject soapObject) {
		super.saveToSoapObject(soapObject);
	}

	@Override
	public void loadFromSoapObject(SoapObject soapObject) {
		super.loadFromSoapObject(soapObject);
	}

}
