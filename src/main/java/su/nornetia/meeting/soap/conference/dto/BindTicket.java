/*
 * Carries a single ticket link, written as a ticketLink property when non-null and read back from
 * a property or child of that name after the ComplexSoapObject base handles its own part.
 */
package su.nornetia.meeting.soap.conference.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class BindTicket extends ComplexSoapObject {

	public BindTicket() {
	}

	public BindTicket(String ticketLink) {
		mTicketLink = ticketLink;
	}

	public String mTicketLink;

	public void saveToSoapObject(SoapObject aRequest) {
		super.saveToSoapObject(aRequest);
		if (mTicketLink != null) {
			aRequest.addProperty("ticketLink", mTicketLink);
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
				// A ticketLink element that arrives as a nested object is stored as the empty
				// string instead of its text; a repeated element keeps the last.
				if (!(value instanceof SoapObject)) {
					mTicketLink = String.valueOf(value.toString());
				} else {
					mTicketLink = "";
				}
			}
		}
	}

}
