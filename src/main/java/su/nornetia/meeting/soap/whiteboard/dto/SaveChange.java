/*
 * Bundles a book index, a page index and a list of WbElementChangeDTO entries for exchange with a
 * SoapObject. The indices are plain properties, while each list entry becomes its own nested
 * "elementChangeDTOs" child. A list of three therefore produces three sibling children in list
 * order. Loading reverses this by parsing the indices and appending one WbElementChangeDTO per
 * matching child.
 */
package su.nornetia.meeting.soap.whiteboard.dto;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class SaveChange extends ComplexSoapObject {
	
	// Attributes definitions
	
	public Integer mBookIndex;
	
	public Integer mPageIndex;
	
	/**
	 * Starts empty, so saving with no changes writes no children. The constructor replaces it with
	 * the caller's list, which saveToSoapObject iterates, so that list must not be null.
	 */
	public List<WbElementChangeDTO> mElementChangeDTOs = new ArrayList<WbElementChangeDTO>();
	
	
	// Constructors
	
	public SaveChange() {
	}

	public SaveChange(Integer bookIndex, Integer pageIndex, List<WbElementChangeDTO> elementChangeDTOs) {
		this.mBookIndex = bookIndex;
		this.mPageIndex = pageIndex;
		this.mElementChangeDTOs = elementChangeDTOs;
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
		for (WbElementChangeDTO item: this.mElementChangeDTOs) {
			// Null entries are skipped, so they produce no child and are absent after a save and
			// load.
			if (null != item) {
				SoapObject elementChangeDTOs = new SoapObject("", "elementChangeDTOs");
				item.saveToSoapObject(elementChangeDTOs);
				soapObject.addSoapObject(elementChangeDTOs);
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
			if ("bookIndex".equals(name)) {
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
			if ("elementChangeDTOs".equals(name)) {
				WbElementChangeDTO item = createSoapObject(WbElementChangeDTO.class, (SoapObject)value);
				item.loadFromSoapObject((SoapObject)value);
				// Entries are appended, so loading into an object that already holds items keeps
				// the old items ahead of the new ones.
				this.mElementChangeDTOs.add(item);
			}
		}
	}

}
