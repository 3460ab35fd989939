/*
 * Ticket identifier whose save and load pass straight through to EntityId, adding no SoapObject
 * properties of its own.
 */
package su.nornetia.meeting.soap.newMobileApp.dto;

import org.ksoap2.serialization.SoapObject;

public class TicketId extends EntityId {


    @Override
    public void saveToSoapObject(SoapObject so){
        super.saveToSoapObject(so);
    }

    @Override
    public void loadFromSoapObject(SoapObject so) {
        super.loadFromSoapObject(so);
    }

}
