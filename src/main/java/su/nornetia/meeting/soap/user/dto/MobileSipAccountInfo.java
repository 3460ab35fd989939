/*
 * Carries a SIP account's URI, password and outbound proxy host to and from a SOAP message as
 * named string properties. saveToSoapObject lets the superclass write first, then adds only the
 * non-null fields, so an unset field is absent rather than empty. loadFromSoapObject runs the
 * superclass load, then scans each property and copies the three known names into the fields,
 * ignoring any other names.
 */
package su.nornetia.meeting.soap.user.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class MobileSipAccountInfo extends IvcsDTO {

	public String mPassword;

	public String mOutboundProxyHost;

	public String mSipUri;

	public MobileSipAccountInfo() {
	}

	public MobileSipAccountInfo(String sipUri, String password, String outboundProxyHost) {
		mSipUri = sipUri;
		mPassword = password;
		mOutboundProxyHost = outboundProxyHost;
	}

	@Override
	public void saveToSoapObject(SoapObject pSoapObject) {
		super.saveToSoapObject(pSoapObject);

		if (null != mSipUri) {
			pSoapObject.addProperty("sipUri", mSipUri);
		}
		if (null != mPassword) {
			pSoapObject.addProperty("password", mPassword);
		}
		if (null != mOutboundProxyHost) {
			pSoapObject.addProperty("outboundProxyHost", mOutboundProxyHost);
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

			// A property with no name of its own that holds a nested SoapObject is matched by that
			// object's element name instead.
			if ((null == lPropertyName) && (lProperty instanceof SoapObject)) {
				lPropertyName = ((SoapObject) lProperty).getName();
			}

			// sipUri
			if ("sipUri".equals(lPropertyName)) {

				// A nested object in place of text is stored as an empty string rather than its
				// contents; if a name repeats, the last occurrence wins, since each property is
				// visited in order.
				if (!(lProperty instanceof SoapObject)) {
					mSipUri = String.valueOf(lProperty.toString());
				} else {
					mSipUri = "";
				}

			}
			// password
			if ("password".equals(lPropertyName)) {

				if (!(lProperty instanceof SoapObject)) {
					mPassword = String.valueOf(lProperty.toString());
				} else {
					mPassword = "";
				}

			}
			// outboundProxyHost
			if ("outboundProxyHost".equals(lPropertyName)) {

				if (!(lProperty instanceof SoapObject)) {
					mOutboundProxyHost = String.valueOf(lProperty.toString());
				} else {
					mOutboundProxyHost = "";
				}

			}
		}
	}

}
