package su.nornetia.meeting.soap.login.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

/**
 * Request whose only field is the host name, sent as a flat "host" property.
 */
public class GetDomainInfo extends ComplexSoapObject {


	/* no "myPackage:" namespace qualifier for soap properties members */

	public String mHost;

	/* the default (no arg) constructor */

	public GetDomainInfo() {
	}

	/* other constructor */

	public GetDomainInfo(String mHost) {
		super();
		this.mHost = mHost;
	}

	/* serialize the class to the SoapObject */

	@Override
	public void saveToSoapObject(SoapObject object) {
		super.saveToSoapObject(object);
		// can be null

		if (mHost != null) {
			// A null host produces no property at all.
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

				// A complex child under "host" is read as "" instead of its text. When "host" is
				// absent, mHost keeps whatever it held before.
				if (!(iSoapObject instanceof SoapObject)) {
					mHost = String.valueOf(iSoapObject.toString());
				} else {
					mHost = "";
				}

			}
		}// for

	}
}
