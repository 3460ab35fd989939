package su.nornetia.meeting.soap.contact.dto;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

/**
 * Request carrying a contact identifier and the new list of personal tags.
 */
public class UpdatePersonalTags extends ComplexSoapObject {

	/**
	 * An identificator of a contact.
	 */
	public ContactId mContactId;

	/**
	 * A new personal tags
	 */
	public List<String> mTags = new ArrayList<String>();

	/**
	 * General constructor of UpdatePersonalTags
	 */
	public UpdatePersonalTags() {
	}

	/**
	 * Constructor with parameters of UpdatePersonalTags
	 * 
	 * @param contactId
	 * @param mTags
	 */
	public UpdatePersonalTags(ContactId contactId, List<String> mTags) {
		super();
		this.mContactId = contactId;
		this.mTags = mTags;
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
		if (mContactId != null) {
			SoapObject so = new SoapObject("", "contactId");
			mContactId.saveToSoapObject(so);
			soapObject.addSoapObject(so);
		}
		// Each tag is written as its own repeated "tags" property in list order; null entries are
		// skipped.
		for (String s : mTags) {
			if (s != null) {
				soapObject.addProperty("tags", s);
			}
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
			if ("contactId".equals(name)) {
				ContactId value = (ContactId) createSoapObject(ContactId.class, (SoapObject) obj);
				value.loadFromSoapObject((SoapObject) obj);
				mContactId = value;
			}
			// Loaded tags are appended to mTags, so tags already in the list are kept.
			if ("tags".equals(name)) {
				// Nested objects under "tags" are ignored rather than read as text.
				if (!(obj instanceof SoapObject)) {
					mTags.add(String.valueOf(obj.toString()));
				}
			}
		}
	}
}
