package su.nornetia.meeting.soap.documents.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

/**
 * Reply telling whether the document can be uploaded to the server.
 */
public class CanUploadDocumentResponse extends ComplexSoapObject {

	/**
	 * True if the document can be uploaded to the server.
	 */
	public Boolean mReturn;
	
	/**
	 * General constructor of CanUploadDocumentResponse
	 */
	public CanUploadDocumentResponse() {
	}

	/**
	 * Constructor with parameters of CanUploadDocumentResponse
	 * @param value
	 */
	public CanUploadDocumentResponse(Boolean value) {
		this.mReturn = value;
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
		// A null answer is omitted from the message, so no "return" element is written.
		if (mReturn != null) {
			soapObject.addProperty("return", mReturn);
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
			if (name == null && obj instanceof SoapObject) {
				name = ((SoapObject) obj).getName();
			}
			if ("return".equals(name)) {
				try {
				// Only the text "true", in any letter case, gives true; "1", "yes" or anything
				// else gives false.
				mReturn = Boolean.parseBoolean(obj.toString());
				} catch (NumberFormatException e) {
					mReturn = false;
				}
			}
		}
	}
}
