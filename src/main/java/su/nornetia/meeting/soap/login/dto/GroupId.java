package su.nornetia.meeting.soap.login.dto;

import org.ksoap2.serialization.SoapObject;

/**
 * Adds no fields. Both overrides only delegate, so its serialized form is exactly that of
 * EntityId.
 */
public class GroupId extends EntityId {


	/* serialize the class to the SoapObject */

	@Override
	public void saveToSoapObject(SoapObject object) {
		super.saveToSoapObject(object);
	}

	/* load the class from the inputSoapObject */

	@Override
	public void loadFromSoapObject(SoapObject inputSoapObject) {
		super.loadFromSoapObject(inputSoapObject);

	}
}
