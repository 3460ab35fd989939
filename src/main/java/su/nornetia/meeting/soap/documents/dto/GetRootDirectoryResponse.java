/*
 * Holds one FolderResourceDto result and maps it to and from a nested "return" element. Saving
 * writes the folder's fields into a new child element. Loading builds the folder through
 * createSoapObject and lets it read its node fields from that child.
 */
package su.nornetia.meeting.soap.documents.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class GetRootDirectoryResponse extends ComplexSoapObject {

	public FolderResourceDto mReturn;

	public GetRootDirectoryResponse() {
		super();
	}

	public GetRootDirectoryResponse(FolderResourceDto result) {
		super();
		mReturn = result;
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
			
			if (name == null && value instanceof SoapObject) {
				SoapObject sv = (SoapObject)value;
                name = sv.getName();
            }
			
			// Only "return" properties are read; any other property of the source is ignored, and
			// a repeated "return" overwrites the earlier result.
			if ("return".equals(name)) {
				FolderResourceDto val = (FolderResourceDto)createSoapObject(FolderResourceDto.class, (SoapObject)value);
				val.loadFromSoapObject((SoapObject)value);
				mReturn = val;
			}
			
		}
	}
	
}
