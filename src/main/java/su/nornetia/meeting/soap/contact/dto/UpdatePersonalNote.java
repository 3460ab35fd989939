package su.nornetia.meeting.soap.contact.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

/**
 * Request carrying a contact identifier and the new personal note.
 */
public class UpdatePersonalNote extends ComplexSoapObject {

	/**
	 * An identificator of a contact.
	 */
	public ContactId mContactId;

	/**
	 * A new personal note.
	 */
	public String mNote;

	/**
	 * General constructor of UpdatePersonalNote
	 */
	public UpdatePersonalNote() {

	}

	/**
	 * Constructor with parameters of UpdatePersonalNote
	 * 
	 * @param contactId
	 * @param mNote
	 */
	public UpdatePersonalNote(ContactId contactId, String mNote) {
		super();
		this.mContactId = contactId;
		this.mNote = mNote;
	}

	/**
	 * Export the data fields to a SOAP-object [overridden method].
	 * 
	 * @param soapObject
	 *            Destination SOAP-object for data export
	 */
	@Override
	public void saveToSoapObject(SoapObject soapObject) {
		super.saveToSoapObject(soapObject);
		// Null fields are omitted, so a null note sends no "note" element at all.
		if (mContactId != null) {
			SoapObject so = new SoapObject("", "contactId");
			mContactId.saveToSoapObject(so);
			soapObject.addSoapObject(so);
		}
		if (mNote != null) {
			soapObject.addProperty("note", mNote);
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
			// If "contactId" appears more than once, the last one wins.
			if ("contactId".equals(name)) {
				ContactId value = (ContactId) createSoapObject(ContactId.class, (SoapObject) obj);
				value.loadFromSoapObject((SoapObject) obj);
				mContactId = value;
			}
			if ("note".equals(name)) {
				// A nested object under "note" yields an empty note rather than its contents.
				if (obj instanceof SoapObject) {
					mNote = "";
				} else {
					mNote = String.valueOf(obj.toString());
				}
			}
		}
	}
}
