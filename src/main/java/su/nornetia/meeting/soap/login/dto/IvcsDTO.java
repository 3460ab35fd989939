package su.nornetia.meeting.soap.login.dto;

import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

/**
 * Adds no fields. Both overrides only delegate, so subclasses get ComplexSoapObject's behaviour
 * unchanged.
 */
public class IvcsDTO extends ComplexSoapObject {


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
