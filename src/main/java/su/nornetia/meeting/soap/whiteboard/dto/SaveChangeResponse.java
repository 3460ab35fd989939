/*
 * Carries a list of WbElementChangeDTO results, each serialized as a separate nested child named
 * "return". Loading appends one item per such child in the order they appear.
 */
package su.nornetia.meeting.soap.whiteboard.dto;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class SaveChangeResponse extends ComplexSoapObject {
	
	// Attributes definitions
	
	public List<WbElementChangeDTO> mReturn = new ArrayList<WbElementChangeDTO>();
	
	
	// Constructors
	
	public SaveChangeResponse() {
	}

	public SaveChangeResponse(List<WbElementChangeDTO> returnl) {
		this.mReturn = returnl;
	}
	
	
	// Methods
	
	@Override
	public void saveToSoapObject(SoapObject soapObject) {
		super.saveToSoapObject(soapObject);
		// Null items are left out, so a list of [a, null, b] writes two "return" children.
		for (WbElementChangeDTO item: this.mReturn) {
			if (null != item) {
				SoapObject _return = new SoapObject("", "return");
				item.saveToSoapObject(_return);
				soapObject.addSoapObject(_return);
			}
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
				WbElementChangeDTO item = createSoapObject(WbElementChangeDTO.class, (SoapObject)value);
				item.loadFromSoapObject((SoapObject)value);
				// This method does not clear the list, so repeated loads into the same instance
				// accumulate items.
				this.mReturn.add(item);
			}
		}
	}

}
