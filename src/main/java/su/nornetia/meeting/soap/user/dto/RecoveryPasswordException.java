/*
 * Carries a password-recovery fault reason and a message in SOAP form. The reason travels as the
 * text from RecoveryPasswordFaultReason.saveToString and is parsed back with loadFromString, while
 * the message is a plain string property. Null fields are left out when saving, and loading copies
 * only the properties it recognises by name.
 */
package su.nornetia.meeting.soap.user.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class RecoveryPasswordException extends ComplexSoapObject {

	public RecoveryPasswordFaultReason mReason;

	public String mMessage;

	public RecoveryPasswordException() {
	}

	public RecoveryPasswordException(RecoveryPasswordFaultReason reason, String message) {
		mReason = reason;
		mMessage = message;
	}

	@Override
	public void saveToSoapObject(SoapObject pSoapObject) {
		super.saveToSoapObject(pSoapObject);

		if (null != mReason) {
			pSoapObject.addProperty("reason", mReason.saveToString());
		}
		if (null != mMessage) {
			pSoapObject.addProperty("message", mMessage);
		}

	}

	@Override
	public void loadFromSoapObject(SoapObject pSoapObject) {
		super.loadFromSoapObject(pSoapObject);
		PropertyInfo lInfo = new PropertyInfo();
		int lCount = pSoapObject.getPropertyCount();
		for (int i = 0; i < lCount; i++) {
			pSoapObject.getPropertyInfo(i, lInfo);

			Object lProperty = lInfo.getValue();

			String lPropertyName = lInfo.name;

			if ((null == lPropertyName) && (lProperty instanceof SoapObject)) {
				lPropertyName = ((SoapObject) lProperty).getName();
			}

			// reason
			if ("reason".equals(lPropertyName)) {

				// A fresh reason object is built for each occurrence, and text that names no
				// constant leaves it holding null rather than failing.
				RecoveryPasswordFaultReason lReason = new RecoveryPasswordFaultReason();

				lReason.loadFromString(lProperty.toString());

				mReason = lReason;

			}
			// message
			if ("message".equals(lPropertyName)) {

				if (!(lProperty instanceof SoapObject)) {
					mMessage = String.valueOf(lProperty.toString());
				} else {
					mMessage = "";
				}

			}
		}
	}

}
