/*
 * Converts a list of strings to and from repeated "item" properties of a ksoap2 SoapObject,
 * keeping their order.
 */
package su.nornetia.meeting.soap.conference.dto;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * Array of strings, written as repeated "item" elements.
 */
public class StringArray extends IvcsDTO {
	public List<String> mItem = new ArrayList<String>();

	public StringArray() {
	}

	@Override
	public void saveToSoapObject(SoapObject soapObject) {
		super.saveToSoapObject(soapObject);
		for (String item : mItem) {
			// Null items are dropped, so ["a", null, "b"] writes two items and loads back as ["a",
			// "b"].
			if (item != null) {
				soapObject.addProperty("item", item);
			}
		}
	}

	@Override
	public void loadFromSoapObject(SoapObject soapObject) {
		super.loadFromSoapObject(soapObject);
		PropertyInfo pi = new PropertyInfo();
		for (int i = 0; i < soapObject.getPropertyCount(); i++) {
			soapObject.getPropertyInfo(i, pi);
			Object obj = pi.getValue();
			String name = pi.name;
			if (name == null && obj instanceof SoapObject) {
				name = ((SoapObject) obj).getName();
			}
			if ("item".equals(name)) {
				// An item that arrives as a nested element is skipped rather than added as an
				// empty string. Loaded items are appended to any already in the list.
				if (!(obj instanceof SoapObject)) {
					mItem.add(String.valueOf(obj.toString()));
				}
			}
		}
	}
}
