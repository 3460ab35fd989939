/*
 * Converts a response that holds one ConferenceSessionId between a public field and a ksoap2
 * SoapObject, where the id is a nested element named "return".
 */
package su.nornetia.meeting.soap.conference.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

/**
 * Response returning the new session id as a nested "return" element.
 */
public class StartNewConferenceResponse extends ComplexSoapObject {
	public ConferenceSessionId mReturn;

	public StartNewConferenceResponse() {
	}

	@Override
	public void saveToSoapObject(SoapObject soapObject) {
		super.saveToSoapObject(soapObject);
		// With no id set, nothing is added, so the element has only what the base class writes.
		if (mReturn != null) {
			SoapObject so = new SoapObject("", "return");
			mReturn.saveToSoapObject(so);
			soapObject.addSoapObject(so);
		}
	}

	@Override
	public void loadFromSoapObject(SoapObject soapObject) {
		super.loadFromSoapObject(soapObject);
		PropertyInfo pi = new PropertyInfo();
		for (int i = 0; i < soapObject.getPropertyCount(); i++) {
			soapObject.getPropertyInfo(i, pi);
			Object obj = pi.getValue();
			String name = pi.name;
			// The nested element may come without a PropertyInfo name, so its own name is matched
			// against "return".
			if (name == null && obj instanceof SoapObject) {
				name = ((SoapObject) obj).getName();
			}
			if ("return".equals(name)) {
				ConferenceSessionId ret = createSoapObject(ConferenceSessionId.class, (SoapObject) obj);
				ret.loadFromSoapObject((SoapObject) obj);
				mReturn = ret;
			}
		}
	}
}
