/*
 * Holds the conference number returned by planning and maps it to and from the "conferenceNumber"
 * element; a null number is left out on save.
 */
package su.nornetia.meeting.soap.conference.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * Result of planning a conference.
 */
public class MobileConferencePlanningDTO extends IvcsDTO {
	public Long mConferenceNumber;

	public MobileConferencePlanningDTO() {
	}

	@Override
	public void saveToSoapObject(SoapObject soapObject) {
		super.saveToSoapObject(soapObject);
		if (mConferenceNumber != null) {
			soapObject.addProperty("conferenceNumber", mConferenceNumber);
		}
	}

	@Override
	public void loadFromSoapObject(SoapObject soapObject) {
		super.loadFromSoapObject(soapObject);
		PropertyInfo pi = new PropertyInfo();
		for (int i = 0; i < soapObject.getPropertyCount(); i++) {
			soapObject.getPropertyInfo(i, pi);
			Object obj = pi.getValue();
			String name = pi.name;
			if (name == null && obj instanceof SoapObject) {
				name = ((SoapObject) obj).getName();
			}
			if ("conferenceNumber".equals(name)) {
				try {
					// Text that is not a whole number in long range, such as "12a" or
					// "9223372036854775808", falls back to 0, so 0 cannot be told apart from a bad
					// value.
					mConferenceNumber = Long.parseLong(obj.toString());
				} catch (NumberFormatException e) {
					mConferenceNumber = 0L;
				}
			}
		}
	}
}
