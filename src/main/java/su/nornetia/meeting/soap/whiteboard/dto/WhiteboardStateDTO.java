/*
 * Adds a book index and a zoom level to the presentation state's SOAP form. Null fields are left
 * out when saving. Loading matches properties by name and turns values it cannot parse into zero.
 */
package su.nornetia.meeting.soap.whiteboard.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class WhiteboardStateDTO extends PresentationStateDTO {

	public Integer mBookIndex;
	public Double mZoom;

	public WhiteboardStateDTO() {
	}

	public WhiteboardStateDTO(Integer bookIndex, Double zoom) {
		super();

		this.mBookIndex = bookIndex;
		this.mZoom = zoom;
	}

	@Override
	public void saveToSoapObject(SoapObject soap) {
		super.saveToSoapObject(soap);
		// Each field is written only when it is set, so a partly filled state sends just the
		// values it has.
		if (mBookIndex != null)
			soap.addProperty("bookIndex", mBookIndex);
		if (mZoom != null)
			soap.addProperty("zoom", mZoom);
	}

	@Override
	public void loadFromSoapObject(SoapObject soap) {
		super.loadFromSoapObject(soap);
		final int count = soap.getPropertyCount();
		PropertyInfo propertyInfo = new PropertyInfo();
		Object property;
		String name;
		for (int i = 0; i < count; ++i) {
			soap.getPropertyInfo(i, propertyInfo);
			property = propertyInfo.getValue();
			name = propertyInfo.name;
			// A nested object with no property name is identified by its own name.
			if (name == null && property instanceof SoapObject) {
				name = ((SoapObject)property).getName();
			}
			if ("bookIndex".equals(name)) {
				try {
					mBookIndex = Integer.parseInt(property.toString());
				} catch (NumberFormatException exception) {
					mBookIndex = 0;
				}
			}
			if ("zoom".equals(name)) {
				try {
					// For example, "1.5" loads as 1.5, and any text that does not parse becomes
					// 0.0.
					mZoom = Double.parseDouble(property.toString());
				} catch (NumberFormatException exception) {
					mZoom = 0.0;
				}
			}
		}
	}
}
