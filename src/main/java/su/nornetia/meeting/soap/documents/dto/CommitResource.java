package su.nornetia.meeting.soap.documents.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

/**
 * Request carrying the identifier of a created resource.
 */
public class CommitResource extends ComplexSoapObject {

	/**
	 * Created ResourceId.
	 */
	public ResourceId mResourceId;

	/**
	 * General constructor of CommitResource
	 */
	public CommitResource() {

	}

	/**
	 * Constructor with parameters of CommitResource
	 * @param mResourceId
	 */
	public CommitResource(ResourceId mResourceId) {
		this.mResourceId = mResourceId;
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
		// A null identifier sends no "resourceId" element.
		if (mResourceId != null) {
			// The identifier is nested as an element named "resourceId" with an empty namespace;
			// the loader looks for this same name.
			SoapObject so = new SoapObject("", "resourceId");
			mResourceId.saveToSoapObject(so);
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
			// An unnamed nested object is matched by its own element name; other names are
			// ignored.
			if (name == null && obj instanceof SoapObject) {
				name = ((SoapObject) obj).getName();
			}
			if ("resourceId".equals(name)) {
				ResourceId value = (ResourceId) createSoapObject(ResourceId.class, (SoapObject) obj);
				value.loadFromSoapObject((SoapObject) obj);
				mResourceId = value;
			}
		}
	}
}
