package su.nornetia.meeting.soap.documents.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

/**
 * Request describing a new document to create in a conference, with the folder to place it in.
 */
public class CreateDocumentInConference extends ComplexSoapObject {

	/**
	 * Data object that describes the new resource.
	 */
	public ResourceId mResource;

	/**
	 * Identifier of the folder where the new document should be placed.
	 */
	public ResourceIdElement mFolderId;

	/**
	 * General constructor of CreateDocumentInConference
	 */
	public CreateDocumentInConference() {

	}

	/**
	 * Constructor with parameters of CreateDocumentInConference
	 * 
	 * @param resource
	 * @param folderId
	 */
	public CreateDocumentInConference(ResourceId resource, ResourceIdElement folderId) {
		super();
		this.mResource = resource;
		this.mFolderId = folderId;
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
		// Null fields are left out; each present one is nested under "resource" or "folderId", the
		// names the loader matches.
		if (mResource != null) {
			SoapObject so = new SoapObject("", "resource");
			mResource.saveToSoapObject(so);
			soapObject.addSoapObject(so);
		}
		if (mFolderId != null) {
			SoapObject so = new SoapObject("", "folderId");
			mFolderId.saveToSoapObject(so);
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
			// "resource" is built as a ResourceId and "folderId" as a ResourceIdElement; other
			// names are ignored and a repeated name keeps the last value.
			if ("resource".equals(name)) {
				ResourceId value = (ResourceId) createSoapObject(ResourceId.class, (SoapObject) obj);
				value.loadFromSoapObject((SoapObject) obj);
				mResource = value;
			}
			if ("folderId".equals(name)) {
				ResourceIdElement value = (ResourceIdElement) createSoapObject(ResourceIdElement.class, (SoapObject) obj);
				value.loadFromSoapObject((SoapObject) obj);
				mFolderId = value;
			}
		}
	}
}
