/*
 * Id type for media conferences that adds nothing to EntityId; both methods only delegate, so its
 * wire form is EntityId's.
 */
package su.nornetia.meeting.soap.conference.dto;

import org.ksoap2.serialization.SoapObject;

/**
 * mediaConferenceId complex type
 */
public class MediaConferenceId extends EntityId {

	public MediaConferenceId() {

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
