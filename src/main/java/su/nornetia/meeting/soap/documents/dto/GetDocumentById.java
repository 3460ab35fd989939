/*
 * Wraps a single document identifier as a request payload. Saving nests it under a "documentId"
 * element when it is set. Loading scans the source's properties for that element, builds the
 * identifier through createSoapObject and fills it with the identifier's own loader.
 */
package su.nornetia.meeting.soap.documents.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class GetDocumentById extends ComplexSoapObject {

	public ResourceIdElement mDocumentId;

	public GetDocumentById() {
		super();
	}

	public GetDocumentById(ResourceIdElement documentId) {
		super();
		mDocumentId = documentId;
	}

	@Override
	public void saveToSoapObject(SoapObject target) {
		super.saveToSoapObject(target);
		
		if (mDocumentId != null) {
			SoapObject val = new SoapObject("", "documentId");
			mDocumentId.saveToSoapObject(val);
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
			
			if ("documentId".equals(name)) {
				// A "documentId" whose value is not a SoapObject fails the cast; if the element
				// repeats, the last one ends up in the field.
				ResourceIdElement val = (ResourceIdElement)createSoapObject(ResourceIdElement.class, (SoapObject)value);
				val.loadFromSoapObject((SoapObject)value);
				mDocumentId = val;
			}
			
		}
	}
	
}
