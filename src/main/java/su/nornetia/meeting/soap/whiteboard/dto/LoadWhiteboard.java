/*
 * Holds an optional book index and page index, written to a SoapObject as "bookIndex" and
 * "pageIndex" only when non-null and read back by name. On load, properties with other names are
 * ignored and a repeated name overwrites the earlier value.
 */
package su.nornetia.meeting.soap.whiteboard.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class LoadWhiteboard extends ComplexSoapObject {
	
	// Attributes definitions
	
	public Integer mBookIndex;
	
	public Integer mPageIndex;
	
	
	// Constructors
	
	public LoadWhiteboard() {
	}
	
	public LoadWhiteboard(Integer bookIndex, Integer pageIndex) {
		this.mBookIndex = bookIndex;
		this.mPageIndex = pageIndex;
	}
	
	
	// Methods
	
	@Override
	public void saveToSoapObject(SoapObject soapObject) {
		super.saveToSoapObject(soapObject);
		if (null != this.mBookIndex) {
			soapObject.addProperty("bookIndex", this.mBookIndex);
		}
		if (null != this.mPageIndex) {
			soapObject.addProperty("pageIndex", this.mPageIndex);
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
				// Text that is not an integer, such as "2a", loads as 0 rather than failing, while
				// "7" loads as 7. A missing property leaves the field null.
				try {
					this.mBookIndex = Integer.parseInt(value.toString());
				}
				catch (NumberFormatException e) {
					this.mBookIndex = 0;
				}
			}
			if ("pageIndex".equals(name)) {
				try {
					this.mPageIndex = Integer.parseInt(value.toString());
				}
				catch (NumberFormatException e) {
					this.mPageIndex = 0;
				}
			}
		}
	}

}
