package su.nornetia.meeting.soap.documents.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

/**
 * Request to copy one resource into a destination folder or collection.
 */
public class Copy extends ComplexSoapObject {

	/**
	 * An identifier of a resource for copying.
	 */
	public ResourceIdElement mResourceId;

	/**
	 * An identifier for the containing folder or collection where the copy must
	 * be placed.
	 */
	public ResourceIdElement mDestinationId;

	/**
	 * General constructor of Copy
	 */
	public Copy() {
	}

	/**
	 * Constructor with parameters of Copy
	 * 
	 * @param resourceId
	 * @param destinationId
	 */
	public Copy(ResourceIdElement resourceId, ResourceIdElement destinationId) {
		super();
		this.mResourceId = resourceId;
		this.mDestinationId = destinationId;
	}

	/**
	 * Export the data fields to a SOAP-object [overridden method]
	 * 
	 * @param soapObject
	 *            Destination SOAP-object for data export
	 */
	@Override
	public void saveToSoapObject(SoapObject soapObject) {
		super.saveToSoapObject(soapObject);
		// Each identifier is nested under its own element name, "resourceId" or "destinationId"; a
		// null one is left out.
		if (mResourceId != null) {
			SoapObject so = new SoapObject("", "resourceId");
			mResourceId.saveToSoapObject(so);
			soapObject.addSoapObject(so);
		}
		if (mDestinationId != null) {
			SoapObject so = new SoapObject("", "destinationId");
			mDestinationId.saveToSoapObject(so);
			soapObject.addSoapObject(so);
		}
	}

	/**
	 * Load the fields from a SOAP-object
	 * 
	 * @param soapObject
	 *            SoapObject object from which the data is loaded
	 */
	@Override
	public void loadFromSoapObject(SoapObject soapObject) {
		super.loadFromSoapObject(soapObject);
		PropertyInfo pi = new PropertyInfo();
		int propsCnt = soapObject.getPropertyCount();
		for (int i = 0; i < propsCnt; i++) {
			soapObject.getPropertyInfo(i, pi);
			Object obj = pi.getValue();
			String name = pi.getName();
			// An unnamed nested object is matched by its own element name.
			if (name == null && obj instanceof SoapObject) {
				name = ((SoapObject) obj).getName();
			}
			// Both fields share the type ResourceIdElement, so only the element name tells source
			// from destination; a repeated name keeps the last value.
			if ("resourceId".equals(name)) {
				ResourceIdElement value = (ResourceIdElement) createSoapObject(ResourceIdElement.class, (SoapObject) obj);
				value.loadFromSoapObject((SoapObject) obj);
				mResourceId = value;
			}
			if ("destinationId".equals(name)) {
				ResourceIdElement value = (ResourceIdElement) createSoapObject(ResourceIdElement.class, (SoapObject) obj);
				value.loadFromSoapObject((SoapObject) obj);
				mDestinationId = value;
			}
		}
	}
}
