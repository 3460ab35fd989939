/*
 * Holds one message string and maps it to and from a "message" property of a ksoap2 SoapObject:
 * saving adds the property only when the message is set, and loading scans every property of the
 * source and keeps the last match.
 */
package su.nornetia.meeting.soap.documents.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class FSNodeWithNameAlreadyExists extends ComplexSoapObject {

	/**
	 * Any string that describes the WS exception.
	 */
	public String mMessage;
	
	public FSNodeWithNameAlreadyExists() {
		super();
	}

	public FSNodeWithNameAlreadyExists(String message) {
		super();
		mMessage = message;
	}

	@Override
	public void saveToSoapObject(SoapObject target) {
		super.saveToSoapObject(target);

		if (mMessage != null) {
			target.addProperty("message", mMessage);
		}
		
	}

	@Override
	public void loadFromSoapObject(SoapObject src) {
		super.loadFromSoapObject(src);
		
		PropertyInfo propertyInfo = new PropertyInfo();

		int count = src.getPropertyCount();
		for (int i = 0; i < count; i++) {
			
			src.getPropertyInfo(i, propertyInfo);
			
			Object value = propertyInfo.getValue();
			String name  = propertyInfo.name;
			
			// Properties added as nested objects may carry no property name, so the nested
			// element's own name stands in for matching.
			if (name == null && value instanceof SoapObject) {
				SoapObject sv = (SoapObject)value;
                name = sv.getName();
            }
			
			if ("message".equals(name)) {
				// A complex value cannot be read as text, so it loads as an empty string rather
				// than null.
				if ((value instanceof SoapObject)) {
					mMessage = "";
				} else {
					mMessage = String.valueOf(value.toString());
				}
			}
			
		}
	}
	
}
