/*
 * Response wrapper for the current-user session lookup, carrying one UserSessionInfoDTO as the
 * child element "return". On save the DTO fills a freshly made child that is appended to the given
 * object; on load each property is named, matched against "return" and converted back into a
 * UserSessionInfoDTO.
 */
package su.nornetia.meeting.soap.login.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class GetCurrentUserSessionInfoResponse extends ComplexSoapObject {


	/* no "myPackage:" namespace qualifier for soap properties members */

	public UserSessionInfoDTO mReturn;

	/* the default (no arg) constructor */

	public GetCurrentUserSessionInfoResponse() {
	}

	/* other constructor */

	public GetCurrentUserSessionInfoResponse(UserSessionInfoDTO mReturn) {
		super();
		this.mReturn = mReturn;
	}

	/* serialize the class to the SoapObject */

	@Override
	public void saveToSoapObject(SoapObject object) {
		super.saveToSoapObject(object);
		// can be null

		if (mReturn != null) {

			// The child uses an empty namespace; loading compares only the element name.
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

			// The fallback to the nested object's own name covers entries whose PropertyInfo
			// carries no name.
			if (iName == null) {
				if (iSoapObject instanceof SoapObject) {
					iName = ((SoapObject) iSoapObject).getName();
				}
			}

			if ("return".equals(iName)) {

				UserSessionInfoDTO retVal = createSoapObject(UserSessionInfoDTO.class,
						(SoapObject) iSoapObject);
				retVal.loadFromSoapObject((SoapObject) iSoapObject);

				mReturn = retVal;
				continue;
			}

		}// for

	}
}
