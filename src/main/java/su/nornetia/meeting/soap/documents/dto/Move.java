/*
 * Holds a resource identifier and a destination identifier and maps them to nested "resourceId"
 * and "destinationId" elements. Saving writes the resource first and the destination second, each
 * only when set. Loading matches elements by name, so their order in the source does not matter.
 */
package su.nornetia.meeting.soap.documents.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class Move extends ComplexSoapObject {

	public ResourceIdElement mDestinationId;

	public ResourceIdElement mResourceId;

	public Move() {
		super();
	}

	/**
	 * Arguments come resource first and destination second, the reverse of the field declaration
	 * order; passing them the other way round swaps the two identifiers in the request.
	 */
	public Move(ResourceIdElement resourceId, ResourceIdElement destinationId) {
		super();
		mDestinationId = destinationId;
		mResourceId = resourceId;
	}

	@Override
	public void saveToSoapObject(SoapObject target) {
		super.saveToSoapObject(target);
		
		if (mResourceId != null) {
			SoapObject val = new SoapObject("", "resourceId");
			mResourceId.saveToSoapObject(val);
			target.addSoapObject(val);
		}
		if (mDestinationId != null) {
			SoapObject val = new SoapObject("", "destinationId");
			mDestinationId.saveToSoapObject(val);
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
			
			if ("resourceId".equals(name)) {
				// Both identifiers are built through createSoapObject and filled by their own
				// loader; a value that is not a SoapObject fails the cast.
				ResourceIdElement val = (ResourceIdElement)createSoapObject(ResourceIdElement.class, (SoapObject)value);
				val.loadFromSoapObject((SoapObject)value);
				mResourceId = val;
			}
			
			if ("destinationId".equals(name)) {
				ResourceIdElement val = (ResourceIdElement)createSoapObject(ResourceIdElement.class, (SoapObject)value);
				val.loadFromSoapObject((SoapObject)value);
				mDestinationId = val;
			}
			
		}
	}
	
}
