/*
 * Wraps a single WhiteboardDTO under a nested "return" child, which the DTO fills on save and
 * reads back on load. The object comes from createSoapObject and is then populated from the child.
 */
package su.nornetia.meeting.soap.whiteboard.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class LoadWhiteboardResponse extends ComplexSoapObject {
	
	// Attributes definitions
	
	public WhiteboardDTO mReturn;
	
	
	// Constructors
	
	public LoadWhiteboardResponse() {
	}
	
	public LoadWhiteboardResponse(WhiteboardDTO returnl) {
		this.mReturn = returnl;
	}
	
	
	// Methods
	
	@Override
	public void saveToSoapObject(SoapObject soapObject) {
		super.saveToSoapObject(soapObject);
		// Nothing is written when no result is set, so loading such an object leaves mReturn null.
		if (null != this.mReturn) {
			SoapObject _return = new SoapObject("", "return");
			this.mReturn.saveToSoapObject(_return);
			soapObject.addSoapObject(_return);
		}
	}

	@Override
	public void loadFromSoapObject(SoapObject soapObject) {
		super.loadFromSoapObject(soapObject);
		
		PropertyInfo pi = new PropertyInfo();
		int classCount = soapObject.getPropertyCount();
		for (int i = 0; i < classCount; i++) {
			soapObject.getPropertyInfo(i, pi);
			Object value = pi.getValue();
			String name = pi.name;
			if (name == null && value instanceof SoapObject) {
				name = ((SoapObject)value).getName();
			}
			if ("return".equals(name)) {
				// If several "return" children appear, each one is loaded in turn and the last one
				// is kept.
				WhiteboardDTO _return = createSoapObject(WhiteboardDTO.class, (SoapObject)value);
				_return.loadFromSoapObject((SoapObject)value);
				this.mReturn = _return;
			}
		}
	}

}
