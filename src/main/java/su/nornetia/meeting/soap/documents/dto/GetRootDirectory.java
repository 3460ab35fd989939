/*
 * Represents a request with no fields: saving and loading only call the parent implementation, so
 * the element carries nothing of its own.
 */
package su.nornetia.meeting.soap.documents.dto;

import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class GetRootDirectory extends ComplexSoapObject {

	public GetRootDirectory() {
		super();
	}

	@Override
	public void saveToSoapObject(SoapObject target) {
		super.saveToSoapObject(target);

		
	}

	@Override
	public void loadFromSoapObject(SoapObject src) {
		super.loadFromSoapObject(src);
		
		
	}
	
}
