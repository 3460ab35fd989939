/*
 * Request carrying one optional room-name filter, written as a "nameContains" property only when
 * set and read back by that name.
 */
package su.nornetia.meeting.soap.conference.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class FindRooms extends ComplexSoapObject {

	
	public String mNameContains;
	
	public FindRooms () {
		
	}
	
	public FindRooms(String nameContains) {
		
		mNameContains = nameContains;
		
	}
	@Override
	public void saveToSoapObject(SoapObject soapObject) {
		super.saveToSoapObject(soapObject);
		
    	if (mNameContains != null) {
    		soapObject.addProperty("nameContains", mNameContains);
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
			// Unnamed nested elements are matched by their element name.
			if (name == null && obj instanceof SoapObject) {
				name = ((SoapObject) obj).getName();
			}

			if ("nameContains".equals(name)) {
				// A nested element in place of text sets the filter to an empty string instead of
				// null.
				if (obj instanceof SoapObject) {

					mNameContains = "";

				} else {
					mNameContains = String.valueOf(obj.toString());
				}
			}
			
		}

	}
}
