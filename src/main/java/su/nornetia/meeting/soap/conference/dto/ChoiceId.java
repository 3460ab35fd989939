/*
 * Identifies a choice; both save and load pass straight through to EntityId and add no fields of
 * their own.
 */
package su.nornetia.meeting.soap.conference.dto;

import org.ksoap2.serialization.SoapObject;

public class ChoiceId extends EntityId {

	public ChoiceId(){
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
