/*
 * Pairs a book index with a name and exchanges both with a SoapObject as "bookIndex" and "name",
 * skipping null fields on save. On load, properties are matched by name, and an unnamed nested
 * element is identified by its element name.
 */
package su.nornetia.meeting.soap.whiteboard.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class RenameBook extends ComplexSoapObject {
	
	// Attributes definitions
	
	public Integer mBookIndex;
	
	public String mName;
	
	
	// Constructors
	
	public RenameBook() {
	}
	
	public RenameBook(Integer bookIndex, String name) {
		this.mBookIndex = bookIndex;
		this.mName = name;
	}
	
	
	// Methods
	
	@Override
	public void saveToSoapObject(SoapObject soapObject) {
		super.saveToSoapObject(soapObject);
		if (null != this.mBookIndex) {
			soapObject.addProperty("bookIndex", this.mBookIndex);
		}
		if (null != this.mName) {
			soapObject.addProperty("name", this.mName);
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
			if ("bookIndex".equals(name)) {
				try {
					// A non-numeric index such as "x" becomes 0 instead of raising an error.
					this.mBookIndex = Integer.parseInt(value.toString());
				}
				catch (NumberFormatException e) {
					this.mBookIndex = 0;
				}
			}
			if ("name".equals(name)) {
				// Plain values are stored as text, while a "name" that arrives as a nested element
				// becomes the empty string.
				if (!(value instanceof SoapObject)) {
					this.mName = String.valueOf(value.toString());
				}
				else {
					this.mName = "";
				}
			}
		}
	}

}
