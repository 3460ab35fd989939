package su.nornetia.meeting.soap.documents.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

/**
 * Reply carrying the resource of the copied document.
 */
public class CopyInConferenceResponse extends ComplexSoapObject {

	/**
	 * Resource of the copied document.
	 */
	public DocumentResourceDto mReturn;

	/**
	 * General constructor of CopyInConferenceResponse
	 */
	public CopyInConferenceResponse() {
	}

	/**
	 * Constructor with parameters of CopyInConferenceResponse
	 * @param returns
	 */
	public CopyInConferenceResponse(DocumentResourceDto returns) {
		this.mReturn = returns;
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
		// A null result is left out, so no "return" element is written.
		if (mReturn != null) {
			// The result is nested under "return", the same name the loader matches.
			SoapObject so = new SoapObject("", "return");
			mReturn.saveToSoapObject(so);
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
			// An unnamed nested object is matched by its own element name; a repeated "return"
			// keeps the last one.
			if (name == null && obj instanceof SoapObject) {
				name = ((SoapObject) obj).getName();
			}
			if ("return".equals(name)) {
				DocumentResourceDto value = (DocumentResourceDto) createSoapObject(DocumentResourceDto.class, (SoapObject) obj);
				value.loadFromSoapObject((SoapObject) obj);
				mReturn = value;
			}
		}
	}
}
