/*
 * Wraps one WhiteboardDTO result in a nested child element named "return". Saving builds that
 * child with an empty namespace, lets the WhiteboardDTO fill it, and then attaches it. Loading
 * finds the child by name, obtains a WhiteboardDTO through createSoapObject and fills it from that
 * same child.
 */
package su.nornetia.meeting.soap.whiteboard.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class LoadWhiteboardFullResponse extends ComplexSoapObject {
	
	// Attributes definitions
	
	public WhiteboardDTO mReturn;
	
	
	// Constructors
	
	public LoadWhiteboardFullResponse() {
	}
	
	public LoadWhiteboardFullResponse(WhiteboardDTO returnl) {
		this.mReturn = returnl;
	}
	
	
	// Methods
	
	@Override
	public void saveToSoapObject(SoapObject soapObject) {
		super.saveToSoapObject(soapObject);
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
				// The value is cast to SoapObject, so a "return" property has to be a nested
				// element, not plain text.
				WhiteboardDTO _return = createSoapObject(WhiteboardDTO.class, (SoapObject)value);
				_return.loadFromSoapObject((SoapObject)value);
				this.mReturn = _return;
			}
		}
	}

}
