package su.nornetia.meeting.soap.login.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

/**
 * Request whose only field is the host name, sent as a plain "host" property.
 */
public class GetCurrentUserSessionInfo extends ComplexSoapObject {


	/* no "myPackage:" namespace qualifier for soap properties members */

	public String mHost;

	/* the default (no arg) constructor */

	public GetCurrentUserSessionInfo() {
	}

	/* other constructor */

	public GetCurrentUserSessionInfo(String mHost) {
		super();
		this.mHost = mHost;
	}

	/* serialize the class to the SoapObject */

	@Override
	public void saveToSoapObject(SoapObject object) {
		super.saveToSoapObject(object);
		// can be null

		if (mHost != null) {
			// A null host is omitted entirely, not sent as an empty string.
			object.addProperty("host", mHost);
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
			if ("host".equals(iName)) {

				// A nested element in place of text reads as "" rather than its string form. A
				// missing property leaves mHost unchanged.
				if (!(iSoapObject instanceof SoapObject)) {
					mHost = String.valueOf(iSoapObject.toString());
				} else {
					mHost = "";
				}

			}
		}// for

	}
}
