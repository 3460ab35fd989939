/*
 * Fault payload with a detail message and an IvcsAccessControlFaultReason, mapped to the SOAP
 * properties "detailMessage" and "reason". The reason travels as the enum constant's name via
 * saveToString and is parsed back with loadFromString, while the message is plain text.
 */
package su.nornetia.meeting.soap.login.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class IvcsAccessControlException extends ComplexSoapObject {


	/* no "myPackage:" namespace qualifier for soap properties members */

	public String mDetailMessage;

	public IvcsAccessControlFaultReason mReason;

	/* the default (no arg) constructor */

	public IvcsAccessControlException() {
	}

	/* other constructor */

	public IvcsAccessControlException(String mDetailMessage, IvcsAccessControlFaultReason mReason) {
		super();
		this.mDetailMessage = mDetailMessage;
		this.mReason = mReason;
	}

	/* serialize the class to the SoapObject */

	@Override
	public void saveToSoapObject(SoapObject object) {
		super.saveToSoapObject(object);
		// can be null

		if (mDetailMessage != null) {
			object.addProperty("detailMessage", mDetailMessage);
		}

		// can be null

		if (mReason != null) {
			// With mReason present but its mValue null, the literal text "null" is written.
			object.addProperty("reason", mReason.saveToString());
		}
	}

	/* load the class from the inputSoapObject */

	@Override
	public void loadFromSoapObject(SoapObject inputSoapObject) {
		super.loadFromSoapObject(inputSoapObject);
		PropertyInfo pi = new PropertyInfo();
		int cPropertyCount = inputSoapObject.getPropertyCount();

		for (int i = 0; i < cPropertyCount; i++) {

			inputSoapObject.getPropertyInfo(i, pi);
			Object iSoapObject = pi.getValue();
			String iName = pi.name;

			if (iName == null) {
				if (iSoapObject instanceof SoapObject) {
					iName = ((SoapObject) iSoapObject).getName();
				}
			}

			if ("detailMessage".equals(iName)) {

				// A nested object instead of text becomes the empty string.
				if (!(iSoapObject instanceof SoapObject)) {
					mDetailMessage = String.valueOf(iSoapObject.toString());
				} else {
					mDetailMessage = "";
				}

			}

			if ("reason".equals(iName)) {

				// A fresh reason object is stored even for unknown text: "INSUFFICIENT_RIGHTS"
				// maps to that constant, while "null" or lower-case "insufficient_rights" leaves
				// mValue null because Enum.valueOf needs an exact, case-sensitive match.
				IvcsAccessControlFaultReason enu_reason = new IvcsAccessControlFaultReason();
				enu_reason.loadFromString(iSoapObject.toString());

				mReason = enu_reason;
			}

		}// for

	}
}
