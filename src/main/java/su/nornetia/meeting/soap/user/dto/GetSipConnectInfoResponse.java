/*
 * Carries the SIP account details returned to the client, nested under one "return" element.
 * Loading hands that element to a MobileSipAccountInfo built by createSoapObject, which reads its
 * own fields.
 */
package su.nornetia.meeting.soap.user.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

/**
 * Response returning the SIP account as a nested "return" element.
 */
public class GetSipConnectInfoResponse extends ComplexSoapObject {
	public MobileSipAccountInfo mReturn;

	public GetSipConnectInfoResponse() {
	}

	@Override
	public void saveToSoapObject(SoapObject soapObject) {
		super.saveToSoapObject(soapObject);
		// A missing account writes no "return" element, and a load without one leaves the field as
		// it was.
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
			if (name == null && obj instanceof SoapObject) {
				name = ((SoapObject) obj).getName();
			}
			// When several "return" children appear, the last one wins.
			if ("return".equals(name)) {
				MobileSipAccountInfo ret = createSoapObject(MobileSipAccountInfo.class, (SoapObject) obj);
				ret.loadFromSoapObject((SoapObject) obj);
				mReturn = ret;
			}
		}
	}
}
