/*
 * Gives a conference participant identifier a type of its own, with all saving and loading passed
 * to EntityId.
 */
package su.nornetia.meeting.soap.newMobileApp.dto;

import org.ksoap2.serialization.SoapObject;

public class ConferenceParticipantId extends EntityId {

	public ConferenceParticipantId(){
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
