/*
 * Converts a whiteboard's list of books and its book count to and from a ksoap2 SoapObject, on top
 * of the base IvcsDTO fields. Saving writes each non-null book as a nested "bookDTO" object and
 * then the count. Loading walks every property and matches each one by name.
 */
package su.nornetia.meeting.soap.whiteboard.dto;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class WhiteboardDTO extends IvcsDTO {

	/**
	 * Starts empty so loading can append without a null check. The two-argument constructor
	 * replaces it with the caller's list.
	 */
	public List<WbBookDTO> mBookDTO = new ArrayList<>();
	public Integer mBookCount;

	public WhiteboardDTO() {
	}

	public WhiteboardDTO(List<WbBookDTO> bookDTO, Integer bookCount) {
		this.mBookDTO = bookDTO;
		this.mBookCount = bookCount;
	}

	@Override
	public void saveToSoapObject(SoapObject soap) {
		super.saveToSoapObject(soap);
		for (WbBookDTO oDTO : mBookDTO) {
			if (oDTO != null) {
				// Each book gets its own child object named "bookDTO", the name that
				// loadFromSoapObject matches on.
				SoapObject soapPropertyoDTO = new SoapObject("", "bookDTO");
				oDTO.saveToSoapObject(soapPropertyoDTO);
				soap.addSoapObject(soapPropertyoDTO);
			}
		}
		if (mBookCount != null) {
			soap.addProperty("bookCount", mBookCount);
		}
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
			// A nested object may have no property name, so the child's own name is used instead;
			// this is how "bookDTO" children are recognised.
			if (name == null && property instanceof SoapObject) {
				name = ((SoapObject)property).getName();
			}
			if ("bookDTO".equals(name)) {
				WbBookDTO oDTO = createSoapObject(WbBookDTO.class,
						(SoapObject)property);
				oDTO.loadFromSoapObject((SoapObject)property);
				// Books are appended, so loading into an object that already has books keeps the
				// earlier ones.
				mBookDTO.add(oDTO);
			}
			if ("bookCount".equals(name)) {
				try {
					// A value that is not a number gives a count of 0 instead of failing the whole
					// load.
					mBookCount = Integer.parseInt(property.toString());
				} catch (NumberFormatException exception) {
					mBookCount = 0;
				}
			}
		}
	}
}
