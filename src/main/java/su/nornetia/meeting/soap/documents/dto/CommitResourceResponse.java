package su.nornetia.meeting.soap.documents.dto;

import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

/**
 * Reply with no fields of its own; only the base class content is written and read.
 */
public class CommitResourceResponse extends ComplexSoapObject {

	/**
	 * General constructor of CommitResourceResponse
	 */
	public CommitResourceResponse() {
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
	}
}
