/*
 * Identifies a resource; saving and loading are left entirely to EntityId, and no properties of
 * its own are added.
 */
package su.nornetia.meeting.soap.user.dto;

import org.ksoap2.serialization.SoapObject;

public class ResourceId extends EntityId {

	
	public ResourceId() {
		
	}

	@Override
	public void saveToSoapObject(SoapObject pSoapObject) {
		super.saveToSoapObject(pSoapObject);

	}

	@Override
	public void loadFromSoapObject(SoapObject pSoapObject) {
		super.loadFromSoapObject(pSoapObject);

	}

	

}
