/*
 * Adds nothing to EntityId: it keeps the single "id" property, and its overrides just call the
 * inherited save and load.
 */
package su.nornetia.meeting.soap.whiteboard.dto;

import org.ksoap2.serialization.SoapObject;

public class ResourceId extends EntityId {
	
	// Constructors
	
	public ResourceId() {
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
