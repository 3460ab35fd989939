/*
 * Holds one ICE server entry with an integer id, a url, a user name and a credential, each mapped
 * to a same-named SOAP property ("id", "url", "userName", "credential"). Saving adds only the
 * non-null fields, after the inherited IvcsDTO step; loading runs through every property and
 * converts the matching one, with bad numbers and nested-object input turned into defaults.
 */
package su.nornetia.meeting.soap.login.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class IceServerDTO extends IvcsDTO {


	/* no "myPackage:" namespace qualifier for soap properties members */

	public Integer mId;

	public String mUrl;

	public String mUserName;

	public String mCredential;

	/* the default (no arg) constructor */

	public IceServerDTO() {
	}

	/* other constructor */

	public IceServerDTO(Integer mId, String mUrl, String mUserName, String mCredential) {
		super();
		this.mId = mId;
		this.mUrl = mUrl;
		this.mUserName = mUserName;
		this.mCredential = mCredential;
	}

	/* serialize the class to the SoapObject */

	@Override
	public void saveToSoapObject(SoapObject object) {
		super.saveToSoapObject(object);
		// can be null

		if (mId != null) {
			// A null field is left out, so after a round trip it stays null rather than becoming 0
			// or an empty string.
			object.addProperty("id", mId);
		}

		// can be null

		if (mUrl != null) {
			object.addProperty("url", mUrl);
		}

		// can be null

		if (mUserName != null) {
			object.addProperty("userName", mUserName);
		}

		// can be null

		if (mCredential != null) {
			object.addProperty("credential", mCredential);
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

			if ("id".equals(iName)) {

				// Unparseable or out-of-range text falls back to 0: "42" gives 42, while "abc" or
				// "3000000000" gives 0.
				try {
					mId = Integer.parseInt(iSoapObject.toString());
				} catch (NumberFormatException e) {
					mId = 0;
				}

			}

			if ("url".equals(iName)) {

				// A nested object in place of text yields the empty string; userName and
				// credential follow the same rule.
				if (!(iSoapObject instanceof SoapObject)) {
					mUrl = String.valueOf(iSoapObject.toString());
				} else {
					mUrl = "";
				}

			}

			if ("userName".equals(iName)) {

				if (!(iSoapObject instanceof SoapObject)) {
					mUserName = String.valueOf(iSoapObject.toString());
				} else {
					mUserName = "";
				}

			}

			if ("credential".equals(iName)) {

				if (!(iSoapObject instanceof SoapObject)) {
					mCredential = String.valueOf(iSoapObject.toString());
				} else {
					mCredential = "";
				}

			}

		}// for

	}
}
