/*
 * Holds the reply to a conference-session join-info request, whose payload is one
 * MobileConferenceSessionSystemJoinDTO under a child element called "return". Writing nests that
 * DTO's own output inside a new child object; reading walks every property of the incoming object
 * and rebuilds the DTO from the matching one. Both directions call the inherited implementation
 * first.
 */
package su.nornetia.meeting.soap.login.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class GetConferenceSessionJoinInfoResponse extends ComplexSoapObject {


	/* no "myPackage:" namespace qualifier for soap properties members */

	public MobileConferenceSessionSystemJoinDTO mReturn;

	/* the default (no arg) constructor */

	public GetConferenceSessionJoinInfoResponse() {
	}

	/* other constructor */

	public GetConferenceSessionJoinInfoResponse(MobileConferenceSessionSystemJoinDTO mReturn) {
		super();
		this.mReturn = mReturn;
	}

	/* serialize the class to the SoapObject */

	@Override
	public void saveToSoapObject(SoapObject object) {
		super.saveToSoapObject(object);
		// can be null

		if (mReturn != null) {

			// A null mReturn produces no child, so reading that output back leaves mReturn null.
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

			// A "return" value that is not a SoapObject fails the cast below with
			// ClassCastException.
			if ("return".equals(iName)) {

				MobileConferenceSessionSystemJoinDTO retVal = createSoapObject(
						MobileConferenceSessionSystemJoinDTO.class, (SoapObject) iSoapObject);
				retVal.loadFromSoapObject((SoapObject) iSoapObject);

				mReturn = retVal;
				continue;
			}

		}// for

	}
}
