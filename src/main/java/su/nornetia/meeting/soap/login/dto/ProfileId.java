/*
 * Identifies a profile using only the fields of EntityId; both methods just pass through to it.
 */
package su.nornetia.meeting.soap.login.dto;

import org.ksoap2.serialization.SoapObject;

public class ProfileId extends EntityId {

	@Override
	public void saveToSoapObject(SoapObject object) {
	    super.saveToSoapObject(object);
	}
	
	@Override
	public void loadFromSoapObject(SoapObject object) {
	    super.loadFromSoapObject(object);
	}

}
