/*
 * Request body for a user-session-info lookup with two optional parts: a UserSessionId nested as
 * the child "sessionId" and a plain "host" text property. saveToSoapObject writes whichever of
 * them is non-null, session id before host, after the inherited fields; loadFromSoapObject fills
 * each field from the property bearing the matching name.
 */
package su.nornetia.meeting.soap.login.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class GetUserSessionInfo extends ComplexSoapObject {


	/* no "myPackage:" namespace qualifier for soap properties members */

	public UserSessionId mSessionId;

	public String mHost;

	/* the default (no arg) constructor */

	public GetUserSessionInfo() {
	}

	/* other constructor */

	public GetUserSessionInfo(UserSessionId mSessionId, String mHost) {
		super();
		this.mSessionId = mSessionId;
		this.mHost = mHost;
	}

	/* serialize the class to the SoapObject */

	@Override
	public void saveToSoapObject(SoapObject object) {
		super.saveToSoapObject(object);
		// can be null

		if (mSessionId != null) {

			// Nesting lets UserSessionId write its own fields inside this child rather than into
			// the request itself.
			SoapObject iobj_sessionId = new SoapObject("", "sessionId");
			mSessionId.saveToSoapObject(iobj_sessionId);
			object.addSoapObject(iobj_sessionId);
		}

		// can be null

		if (mHost != null) {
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

			// The sessionId value must be a SoapObject here, or the cast throws
			// ClassCastException.
			if ("sessionId".equals(iName)) {

				UserSessionId retVal = createSoapObject(UserSessionId.class, (SoapObject) iSoapObject);
				retVal.loadFromSoapObject((SoapObject) iSoapObject);

				mSessionId = retVal;
			}
			if ("host".equals(iName)) {

				// A host that arrives as a nested object instead of text becomes the empty string.
				if (!(iSoapObject instanceof SoapObject)) {
					mHost = String.valueOf(iSoapObject.toString());
				} else {
					mHost = "";
				}

			}
		}// for

	}
}
