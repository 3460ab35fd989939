package su.nornetia.meeting.soap.documents.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

/**
 * Request to copy a document into a parent folder within a conference.
 */
public class CopyInConference extends ComplexSoapObject {

	/**
	 * Document to make a copy.
	 */
	public ResourceIdElement mOriginalId;

	/**
	 * Parent folder including documents.
	 */
	public ResourceIdElement mParentFolderId;

	/**
	 * General constructor of CopyInConference
	 */
	public CopyInConference() {
	}

	/**
	 * Constructor with parameters of CopyInConference
	 */
	public CopyInConference(ResourceIdElement originalId, ResourceIdElement parentFolderId) {
		super();
		this.mOriginalId = originalId;
		this.mParentFolderId = parentFolderId;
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
		// Each identifier is nested under the element name the loader matches, "originalId" or
		// "parentFolderId"; null ones are left out.
		if (mOriginalId != null) {
			SoapObject so = new SoapObject("", "originalId");
			mOriginalId.saveToSoapObject(so);
			soapObject.addSoapObject(so);
		}
		if (mParentFolderId != null) {
			SoapObject so = new SoapObject("", "parentFolderId");
			mParentFolderId.saveToSoapObject(so);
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
			// Both fields have the same type, so only the element name tells original from parent
			// folder; a repeated name keeps the last value.
			if ("originalId".equals(name)) {
				ResourceIdElement value = (ResourceIdElement) createSoapObject(ResourceIdElement.class, (SoapObject) obj);
				value.loadFromSoapObject((SoapObject) obj);
				mOriginalId = value;
			}
			if ("parentFolderId".equals(name)) {
				ResourceIdElement value = (ResourceIdElement) createSoapObject(ResourceIdElement.class, (SoapObject) obj);
				value.loadFromSoapObject((SoapObject) obj);
				mParentFolderId = value;
			}
		}
	}
}
