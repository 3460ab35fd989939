/*
 * Carries one optional string identifier as an "id" property of a SOAP element, writing it only
 * when set and reading it back by name.
 */
package su.nornetia.meeting.soap.conference.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class EntityId extends ComplexSoapObject {

	
	public String mId;
	
	public EntityId () {
		
	}
	
	public EntityId(String id) {
		
		mId = id;
		
	}
	@Override
	public void saveToSoapObject(SoapObject soapObject) {
		super.saveToSoapObject(soapObject);
		
    	if (mId != null) {
    		soapObject.addProperty("id", mId);
    	}

	}

	@Override
	public void loadFromSoapObject(SoapObject soapObject) {
		super.loadFromSoapObject(soapObject);
		
		
		PropertyInfo pi = new PropertyInfo();
		Object obj = null;
		int propCount =  soapObject.getPropertyCount();
		for (int i = 0; i<propCount; ++i) {
			soapObject.getPropertyInfo(i, pi);
			obj = pi.getValue();
			String name = pi.name;
			// Unnamed entries that are nested elements are matched by the element's own name
			// instead.
			if (name == null && obj instanceof SoapObject) {
				name = ((SoapObject) obj).getName();
			}

			if ("id".equals(name)) {
				// A nested element in place of plain text yields an empty string, and a null value
				// leaves the id null.
				if (obj instanceof SoapObject) {

					mId = "";

				} else {
					mId = obj != null ? obj.toString() : null;
				}
			}
			
		}

	}
}
