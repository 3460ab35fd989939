/*
 * Identifies a chat message on the wire. Saving and loading pass straight to EntityId, so it
 * carries only the inherited "id" property.
 */
package su.nornetia.meeting.soap.chat.dto;

import org.ksoap2.serialization.SoapObject;

public class ChatMessageId extends EntityId {

    /* Save and load */
    @Override
    public void saveToSoapObject(SoapObject object) {
        super.saveToSoapObject(object);

    }

    @Override
    public void loadFromSoapObject(SoapObject object) {
        super.loadFromSoapObject(object);

    }
}
