/*
 * Empty response for the current-conference invitation call; both conversions defer to the base
 * class because the reply carries no fields of its own.
 */
package su.nornetia.meeting.soap.newMobileApp.dto;

import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

@SuppressWarnings("EmptyMethod")
public class InviteToCurrentConferenceResponse extends ComplexSoapObject {

    public InviteToCurrentConferenceResponse() {
    }

    @Override
    public void saveToSoapObject(SoapObject parent) {
        super.saveToSoapObject(parent);
    }

    @Override
    public void loadFromSoapObject(SoapObject parent) {
        super.loadFromSoapObject(parent);
    }

}
