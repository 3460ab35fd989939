/*
 * Empty reply to a kick request: it declares no fields, so saving and loading only run the
 * ComplexSoapObject steps and carry no data of their own.
 */
package su.nornetia.meeting.soap.conference.dto;

import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

/**
 * kickParticipantResponse complex type
 */
public class KickParticipantResponse extends ComplexSoapObject {

	public KickParticipantResponse() {

	}

	@Override
	public void saveToSoapObject(final SoapObject pObject) {
		super.saveToSoapObject(pObject);

	}

	@Override
	public void loadFromSoapObject(final SoapObject pObject) {
		super.loadFromSoapObject(pObject);

    }

}
