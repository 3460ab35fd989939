/*
 * Wraps one attendee-permissions result for a ksoap2 SOAP message as a nested element named
 * "return". saveToSoapObject serialises mReturn into that child. loadFromSoapObject finds the
 * child by name and creates and fills a MobileAttendeePermissionsDTO from it.
 */
package su.nornetia.meeting.soap.conference.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class GetCurrentConferenceAttendeePermissionsResponse extends
		ComplexSoapObject {

	public GetCurrentConferenceAttendeePermissionsResponse() {

	}

	public GetCurrentConferenceAttendeePermissionsResponse(
			MobileAttendeePermissionsDTO _return) {
		this.mReturn = _return;
	}

	/**
	 * Null when nothing has been set or loaded; in that case saving adds no "return" element.
	 */
	public MobileAttendeePermissionsDTO mReturn;

	public void saveToSoapObject(SoapObject ret) {
		super.saveToSoapObject(ret);
		
		if (this.mReturn != null)
		{
			SoapObject returnSoapObject = new SoapObject("", "return");
			mReturn.saveToSoapObject(returnSoapObject);

			ret.addSoapObject(returnSoapObject);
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
			// An unnamed property is matched by the name of the nested object it holds.
			if (name == null && property instanceof SoapObject && 
					((SoapObject)property).getName() != null)
				name = ((SoapObject)property).getName();
			if ("return".equals(name)) {
				// Should several "return" children arrive, each overwrites the field and the last
				// one wins.
				this.mReturn = this.createSoapObject(MobileAttendeePermissionsDTO.class, (SoapObject) property);
				this.mReturn.loadFromSoapObject((SoapObject) property);
			}
		}
	}

}
