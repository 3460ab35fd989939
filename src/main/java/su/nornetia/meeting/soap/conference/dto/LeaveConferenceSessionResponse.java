/*
 * Empty reply to a leave request: no fields are declared, so saving and loading only run the
 * ComplexSoapObject steps.
 */
package su.nornetia.meeting.soap.conference.dto;

import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

/**
 * leaveConferenceSessionResponse complex type
 */
public class LeaveConferenceSessionResponse extends ComplexSoapObject {

	public LeaveConferenceSessionResponse() {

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
