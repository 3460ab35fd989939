/*
 * Carries a ticket link together with a passcode, each written as a text property only when
 * non-null and read back by matching property names after the ComplexSoapObject base has run.
 */
package su.nornetia.meeting.soap.conference.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class BindTicket2 extends ComplexSoapObject {

	public BindTicket2() {
	}

	public BindTicket2(String ticketLink, String passcode) {
		mTicketLink = ticketLink;
		mPasscode = passcode;
	}

	public String mTicketLink;
	public String mPasscode;

	public void saveToSoapObject(SoapObject aRequest) {
		super.saveToSoapObject(aRequest);
		if (mTicketLink != null) {
			aRequest.addProperty("ticketLink", mTicketLink);
		}
		if (mPasscode != null) {
			aRequest.addProperty("passcode", mPasscode);
		}
	}

	public void loadFromSoapObject(SoapObject aRequest) {
		super.loadFromSoapObject(aRequest);
		PropertyInfo _propertyInfo = new PropertyInfo();
		for (int i = 0; i < aRequest.getPropertyCount(); i++) {
			aRequest.getPropertyInfo(i, _propertyInfo);
			Object value = _propertyInfo.getValue();
			String name = _propertyInfo.name;
			if (name == null && value instanceof SoapObject) {
				name = ((SoapObject)value).getName();
			}
			if ("ticketLink".equals(name)) {
				if (!(value instanceof SoapObject)) {
					mTicketLink = String.valueOf(value.toString());
				} else {
					mTicketLink = "";
				}
			}
			// As with the link, a passcode arriving as a nested object loads as the empty string,
			// and a passcode absent from the input leaves the field unchanged.
			if ("passcode".equals(name)) {
				if (!(value instanceof SoapObject)) {
					mPasscode = String.valueOf(value.toString());
				} else {
					mPasscode = "";
				}
			}
		}
	}

}
