/*
 * Adds a document format and a resource to the file-system node fields. It writes them after the
 * parent's properties and reads them by name after the parent has loaded. The format travels as
 * the text from saveToString, and the resource as a nested element named resource.
 */
package su.nornetia.meeting.soap.media.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class FileDto extends FsNodeDTO {

	public DocumentFormat mFormat;

	public ResourceDTO mResource;

	public FileDto() {
		super();
	}

	/**
	 * Passing null for either value leaves it out of the saved object.
	 */
	public FileDto(DocumentFormat format, ResourceDTO resource) {
		super();
		mFormat = format;
		mResource = resource;
	}

	@Override
	public void saveToSoapObject(SoapObject target) {
		super.saveToSoapObject(target);
		
		if (mFormat != null) {
			target.addProperty("format", mFormat.saveToString());
		}
		if (mResource != null) {
			SoapObject val = new SoapObject("", "resource");
			mResource.saveToSoapObject(val);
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
			
			if ("format".equals(name)) {
				DocumentFormat val = new DocumentFormat();
				val.loadFromString(value.toString());
				mFormat = val;
			}
			
			if ("resource".equals(name)) {
				// The resource must arrive as a nested element, because the value is cast to
				// SoapObject before ResourceDTO loads its contents.
				ResourceDTO val = (ResourceDTO)createSoapObject(ResourceDTO.class, (SoapObject)value);
				val.loadFromSoapObject((SoapObject)value);
				mResource = val;
			}
			
		}
	}
	
}
