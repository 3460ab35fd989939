/*
 * Holds one DocumentResourceDto result and maps it to and from a nested "return" element. Saving
 * omits it when null. Loading replaces the field with a freshly built instance for each "return"
 * element it finds, so the last one wins.
 */
package su.nornetia.meeting.soap.documents.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class GetDocumentByIdResponse extends ComplexSoapObject {

	public DocumentResourceDto mReturn;

	public GetDocumentByIdResponse() {
		super();
	}

	/**
	 * The given result is stored by reference, not copied, so later changes to it show up in what
	 * is saved.
	 */
	public GetDocumentByIdResponse(DocumentResourceDto multiReturn) {
		super();
		mReturn = multiReturn;
	}

	@Override
	public void saveToSoapObject(SoapObject target) {
		super.saveToSoapObject(target);
		
		if (mReturn != null) {
			SoapObject val = new SoapObject("", "return");
			mReturn.saveToSoapObject(val);
			target.addSoapObject(val);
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
			
			// Falls back to the nested element's name when the property has none.
			if (name == null && value instanceof SoapObject) {
				SoapObject sv = (SoapObject)value;
                name = sv.getName();
            }
			
			if ("return".equals(name)) {
				DocumentResourceDto val = (DocumentResourceDto)createSoapObject(DocumentResourceDto.class, (SoapObject)value);
				val.loadFromSoapObject((SoapObject)value);
				mReturn = val;
			}
			
		}
	}
	
}
