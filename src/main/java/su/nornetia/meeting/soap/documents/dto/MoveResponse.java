/*
 * Represents a reply with no content: saving and loading only call the parent implementation, so
 * nothing beyond the parent's data is read or written.
 */
package su.nornetia.meeting.soap.documents.dto;

import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class MoveResponse extends ComplexSoapObject {

	public MoveResponse() {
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
