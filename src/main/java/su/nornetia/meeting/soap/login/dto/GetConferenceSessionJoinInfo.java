package su.nornetia.meeting.soap.login.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

/**
 * Request carrying only the conference number.
 */
public class GetConferenceSessionJoinInfo extends ComplexSoapObject {


	/* no "myPackage:" namespace qualifier for soap properties members */

	public Long mConferenceNumber;

	/* the default (no arg) constructor */

	public GetConferenceSessionJoinInfo() {
	}

	/* other constructor */

	public GetConferenceSessionJoinInfo(Long mConferenceNumber) {
		super();
		this.mConferenceNumber = mConferenceNumber;
	}

	/* serialize the class to the SoapObject */

	@Override
	public void saveToSoapObject(SoapObject object) {
		super.saveToSoapObject(object);
		// can be null

		if (mConferenceNumber != null) {
			// Left out when null rather than sent as an empty value.
			object.addProperty("conferenceNumber", mConferenceNumber);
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

			if ("conferenceNumber".equals(iName)) {

				try {
					// Text that is not a valid long, such as "12a", "" or a number beyond the Long
					// range, becomes 0 instead of aborting the load. An absent property leaves the
					// field as it was.
					mConferenceNumber = Long.parseLong(iSoapObject.toString());
				} catch (NumberFormatException e) {
					mConferenceNumber = 0L;
				}

			}

		}// for

	}
}
