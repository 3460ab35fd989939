/*
 * Chat room identifier that adds nothing to EntityId and delegates both serialisation directions
 * to it.
 */
package su.nornetia.meeting.soap.conference.dto;

import org.ksoap2.serialization.SoapObject;

public class ChatRoomId extends EntityId {

	public void saveToSoapObject(SoapObject aRequest) {
		super.saveToSoapObject(aRequest);
	}

	public void loadFromSoapObject(SoapObject aRequest) {
		super.loadFromSoapObject(aRequest);
	}

}
