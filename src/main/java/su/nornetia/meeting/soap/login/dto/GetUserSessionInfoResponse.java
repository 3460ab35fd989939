/*
 * Carries the session info of a user session as one UserSessionInfoDTO under the element "return",
 * readable and writable as a ksoap2 SoapObject. Serialization and parsing are symmetric: whatever
 * saveToSoapObject writes as "return", loadFromSoapObject finds by that name and rebuilds.
 */
package su.nornetia.meeting.soap.login.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class GetUserSessionInfoResponse extends ComplexSoapObject {


	/* no "myPackage:" namespace qualifier for soap properties members */

	public UserSessionInfoDTO mReturn;

	/* the default (no arg) constructor */

	public GetUserSessionInfoResponse() {
	}

	/* other constructor */

	public GetUserSessionInfoResponse(UserSessionInfoDTO mReturn) {
		super();
		this.mReturn = mReturn;
	}

	/* serialize the class to the SoapObject */

	@Override
	public void saveToSoapObject(SoapObject object) {
		super.saveToSoapObject(object);
		// can be null

		if (mReturn != null) {

			// mReturn writes itself into this child, so the nested element's layout is whatever
			// UserSessionInfoDTO.saveToSoapObject produces.
			SoapObject iobj_return = new SoapObject("", "return");
			mReturn.saveToSoapObject(iobj_return);
			object.addSoapObject(iobj_return);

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

			if ("return".equals(iName)) {

				// The DTO comes from createSoapObject and is then filled from the same nested
				// object; a later duplicate "return" replaces an earlier one.
				UserSessionInfoDTO retVal = createSoapObject(UserSessionInfoDTO.class,
						(SoapObject) iSoapObject);
				retVal.loadFromSoapObject((SoapObject) iSoapObject);

				mReturn = retVal;
				continue;
			}

		}// for

	}
}
