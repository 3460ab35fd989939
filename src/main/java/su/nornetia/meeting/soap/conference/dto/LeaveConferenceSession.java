/*
 * Request to leave the current conference session; it declares no fields, so both methods only
 * forward to ComplexSoapObject.
 */
package su.nornetia.meeting.soap.conference.dto;

import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

/**
 * leaveConferenceSession complex type
 */
public class LeaveConferenceSession extends ComplexSoapObject {

	public LeaveConferenceSession() {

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
