/*
 * Wraps the answer of a conference-session-info request: a single MobileConferenceSessionInfoDTO
 * carried as a child element named "return". saveToSoapObject nests the DTO under that child, and
 * loadFromSoapObject scans the response for it, each after the inherited step.
 */
package su.nornetia.meeting.soap.login.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class GetConferenceSessionInfoResponse extends ComplexSoapObject {


	/* no "myPackage:" namespace qualifier for soap properties members */

	public MobileConferenceSessionInfoDTO mReturn;

	/* the default (no arg) constructor */

	public GetConferenceSessionInfoResponse() {
	}

	/* other constructor */

	public GetConferenceSessionInfoResponse(MobileConferenceSessionInfoDTO mReturn) {
		super();
		this.mReturn = mReturn;
	}

	/* serialize the class to the SoapObject */

	@Override
	public void saveToSoapObject(SoapObject object) {
		super.saveToSoapObject(object);
		// can be null

		if (mReturn != null) {

			// The empty namespace and the name "return" are exactly what loadFromSoapObject
			// matches; a null mReturn writes no child.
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

			// A property with no name takes the element name of its nested SoapObject; a nameless
			// plain value stays null and is ignored.
			if (iName == null) {
				if (iSoapObject instanceof SoapObject) {
					iName = ((SoapObject) iSoapObject).getName();
				}
			}

			if ("return".equals(iName)) {

				// If several "return" entries arrive, the last one read wins.
				MobileConferenceSessionInfoDTO retVal = createSoapObject(MobileConferenceSessionInfoDTO.class,
						(SoapObject) iSoapObject);
				retVal.loadFromSoapObject((SoapObject) iSoapObject);

				mReturn = retVal;
				continue;
			}

		}// for

	}
}
