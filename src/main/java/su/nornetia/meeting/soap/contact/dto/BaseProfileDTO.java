/*
 * Carries a profile's id and name between the client and a SOAP message. The id travels as a
 * nested element filled by ProfileId and the name as a text property, and each is written only
 * when set.
 */
package su.nornetia.meeting.soap.contact.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class BaseProfileDTO extends IvcsDTO {

	public BaseProfileDTO() {
	}

	public BaseProfileDTO(ProfileId id, String name) {
		mId = id;
		mName = name;
	}

	public ProfileId mId;
	public String mName;

	public void saveToSoapObject(SoapObject aRequest) {
		super.saveToSoapObject(aRequest);
		if (mId != null) {
			SoapObject _id = new SoapObject("", "id");
			mId.saveToSoapObject(_id);
			aRequest.addSoapObject(_id);
		}
		if (mName != null) {
			aRequest.addProperty("name", mName);
		}
	}

	public void loadFromSoapObject(SoapObject aRequest) {
		super.loadFromSoapObject(aRequest);
		PropertyInfo _propertyInfo = new PropertyInfo();
		// getPropertyCount is re-read on every pass. Each matching property overwrites its field,
		// so with two name properties the last one wins.
		for (int i = 0; i < aRequest.getPropertyCount(); i++) {
			aRequest.getPropertyInfo(i, _propertyInfo);
			Object value = _propertyInfo.getValue();
			String name = _propertyInfo.name;
			if (name == null && value instanceof SoapObject) {
				name = ((SoapObject)value).getName();
			}
			if ("id".equals(name)) {
				SoapObject _root_id = (SoapObject)value;
				ProfileId _proxy_id = createSoapObject(ProfileId.class, _root_id);
				_proxy_id.loadFromSoapObject(_root_id);
				mId = _proxy_id;
			}
			if ("name".equals(name)) {
				// A nested element where text was expected gives an empty name.
				if (!(value instanceof SoapObject)) {
					mName = String.valueOf(value.toString());
				} else {
					mName = "";
				}
			}
		}
	}

}
