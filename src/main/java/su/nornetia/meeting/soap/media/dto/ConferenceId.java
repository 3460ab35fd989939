/*
 * Identifies a conference using its parent class's id handling; both overrides only pass the
 * SoapObject to the superclass.
 */
package su.nornetia.meeting.soap.media.dto;

import org.ksoap2.serialization.SoapObject;

public class ConferenceId extends EntityId {

	public ConferenceId(){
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
