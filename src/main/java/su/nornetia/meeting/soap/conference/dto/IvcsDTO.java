/*
 * Common parent of the DTOs here, such as MediaQualityDTO and MediaStreamInfoDTO; it declares no
 * fields and its methods only pass the object on to ComplexSoapObject.
 */
package su.nornetia.meeting.soap.conference.dto;

import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

/**
 * ivcsDTO complex type
 */
public class IvcsDTO extends ComplexSoapObject {

	public IvcsDTO() {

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
