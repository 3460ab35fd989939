/*
 * Carries a conference number as a request, written and read as a simple "conferenceNumber"
 * property of a ksoap2 SoapObject. A null number is left out when saving. Loading parses the
 * property's text back into a Long.
 */
package su.nornetia.meeting.soap.conference.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class GetConferenceSessionJoinInfo extends ComplexSoapObject {

	public GetConferenceSessionJoinInfo() {

	}

	public GetConferenceSessionJoinInfo(Long conferenceNumber) {
		this.mConferenceNumber = conferenceNumber;
	}

	/**
	 * Boxed so that null can mean "not set", which suppresses the property on save.
	 */
	public Long mConferenceNumber;

	public void saveToSoapObject(SoapObject ret) {
		super.saveToSoapObject(ret);
		
		if (this.mConferenceNumber != null)
		{
			ret.addProperty("conferenceNumber", this.mConferenceNumber);
		}
	}

	public void loadFromSoapObject(SoapObject soapObject) {
		super.loadFromSoapObject(soapObject);
		
		PropertyInfo pi = new PropertyInfo();
		int count = soapObject.getPropertyCount();
		for (int i = 0; i < count; i++) {
			soapObject.getPropertyInfo(i, pi);
			Object property = pi.getValue();

			String name = pi.name;
			if (name == null && property instanceof SoapObject && 
					((SoapObject)property).getName() != null)
				name = ((SoapObject)property).getName();
			if ("conferenceNumber".equals(name)) {
				try {
					// The value is read through its text form, so a property holding "1234" gives
					// 1234L.
					this.mConferenceNumber = Long.parseLong(property.toString());
				}
				catch (NumberFormatException e) {
					// Text that is not a valid long, such as "12a" or a number beyond the long
					// range, becomes 0 instead of raising an error.
					this.mConferenceNumber = 0L;
				}
			}
		}
	}

}
