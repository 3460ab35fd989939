/*
 * Serves as a base for node mappings and adds no fields: saving and loading pass straight to the
 * parent, giving subclasses a common type to extend.
 */
package su.nornetia.meeting.soap.documents.dto;

import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class IvcsDTO extends ComplexSoapObject {

	public IvcsDTO() {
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
