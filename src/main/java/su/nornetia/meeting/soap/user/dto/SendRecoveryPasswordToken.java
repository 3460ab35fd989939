/*
 * Request carrying two positional string arguments, arg0 and arg1, for sending a password-recovery
 * token. Each non-null argument becomes a string property of that name when saved. On load, each
 * property with a matching name is copied back, and a nested object in its place becomes an empty
 * string.
 */
package su.nornetia.meeting.soap.user.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class SendRecoveryPasswordToken extends ComplexSoapObject {

	public String mArg0;

	public String mArg1;

	public SendRecoveryPasswordToken() {
	}

	public SendRecoveryPasswordToken(String arg0, String arg1) {
		mArg0 = arg0;
		mArg1 = arg1;
	}

	@Override
	public void saveToSoapObject(SoapObject pSoapObject) {
		super.saveToSoapObject(pSoapObject);

		// Leaving an argument null omits its property entirely, so the receiving side sees it as
		// absent rather than empty.
		if (null != mArg0) {
			pSoapObject.addProperty("arg0", mArg0);
		}
		if (null != mArg1) {
			pSoapObject.addProperty("arg1", mArg1);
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

			// arg0
			if ("arg0".equals(lPropertyName)) {

				if (!(lProperty instanceof SoapObject)) {
					mArg0 = String.valueOf(lProperty.toString());
				} else {
					mArg0 = "";
				}

			}
			// arg1
			if ("arg1".equals(lPropertyName)) {

				if (!(lProperty instanceof SoapObject)) {
					mArg1 = String.valueOf(lProperty.toString());
				} else {
					mArg1 = "";
				}

			}
		}
	}

}
