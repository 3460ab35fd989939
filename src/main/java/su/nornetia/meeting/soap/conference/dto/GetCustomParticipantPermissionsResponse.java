/*
 * Wraps one custom-permissions result for a ksoap2 SOAP message as a nested "return" element.
 * Saving writes mReturn into a new child and attaches it. Loading walks the properties and builds
 * mReturn from the child whose name is "return".
 */
package su.nornetia.meeting.soap.conference.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class GetCustomParticipantPermissionsResponse extends ComplexSoapObject {

	public GetCustomParticipantPermissionsResponse() {

	}

	public GetCustomParticipantPermissionsResponse(
			MobileCustomParticipantPermissionsDTO _return) {
		this.mReturn = _return;
	}

	/**
	 * Stays null if no "return" child was present. A null value is skipped on save.
	 */
	public MobileCustomParticipantPermissionsDTO mReturn;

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
			// Uses the nested object's own element name when the property is unnamed, so both
			// naming styles match.
			if (name == null && property instanceof SoapObject && 
					((SoapObject)property).getName() != null)
				name = ((SoapObject)property).getName();
			if ("return".equals(name)) {
				// Each matching child overwrites the field, so duplicates leave only the last.
				this.mReturn = this.createSoapObject(MobileCustomParticipantPermissionsDTO.class, (SoapObject) property);
				this.mReturn.loadFromSoapObject((SoapObject) property);
			}
		}
	}

}
