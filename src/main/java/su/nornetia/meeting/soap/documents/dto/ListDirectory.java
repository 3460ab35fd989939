/*
 * Wraps one directory identifier as a request payload. Saving nests it under a "directoryId"
 * element only when it is set. Loading scans every property of the source, builds the identifier
 * through createSoapObject and fills it with the identifier's own loader.
 */
package su.nornetia.meeting.soap.documents.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class ListDirectory extends ComplexSoapObject {

	public ResourceIdElement mDirectoryId;

	public ListDirectory() {
		super();
	}

	public ListDirectory(ResourceIdElement directoryId) {
		super();
		mDirectoryId = directoryId;
	}

	@Override
	public void saveToSoapObject(SoapObject target) {
		super.saveToSoapObject(target);
		
		if (mDirectoryId != null) {
			SoapObject val = new SoapObject("", "directoryId");
			mDirectoryId.saveToSoapObject(val);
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
			
			// Unnamed nested properties are matched by their element name.
			if (name == null && value instanceof SoapObject) {
				SoapObject sv = (SoapObject)value;
                name = sv.getName();
            }
			
			if ("directoryId".equals(name)) {
				// The value is cast to SoapObject, so a "directoryId" given as plain text fails
				// here.
				ResourceIdElement val = (ResourceIdElement)createSoapObject(ResourceIdElement.class, (SoapObject)value);
				val.loadFromSoapObject((SoapObject)value);
				mDirectoryId = val;
			}
			
		}
	}
	
}
