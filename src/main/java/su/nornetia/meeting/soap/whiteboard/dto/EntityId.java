/*
 * Holds one string identifier and exchanges it with a ksoap2 SoapObject as the "id" property.
 * Saving adds it only when set, and loading scans every property for that name. The base class's
 * handling runs first in both directions.
 */
package su.nornetia.meeting.soap.whiteboard.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class EntityId extends ComplexSoapObject {
	
	// Attributes definitions
	
	public String mId;
	
	
	// Constructors
	
	public EntityId() {
	}
	
	public EntityId(String id) {
		this.mId = id;
	}
	
	
	// Methods
	
	@Override
	public void saveToSoapObject(SoapObject soapObject) {
		super.saveToSoapObject(soapObject);
		if (null != this.mId) {
			soapObject.addProperty("id", this.mId);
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
			if ("id".equals(name)) {
				// A text value is stored as is and a null value clears the id, while a nested
				// element sets it to the empty string instead.
				if (!(value instanceof SoapObject)) {
					this.mId = value != null ? value.toString() : null;
				}
				else {
					this.mId = "";
				}
			}
		}
	}

}
