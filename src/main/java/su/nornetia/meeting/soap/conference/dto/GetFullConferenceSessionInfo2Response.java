/*
 * Wraps one full session record for a ksoap2 SOAP message under a nested "return" element.
 * saveToSoapObject serialises mReturn into that child. loadFromSoapObject picks out the child by
 * name and fills a new FullConferenceSessionDTO from it.
 */
package su.nornetia.meeting.soap.conference.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class GetFullConferenceSessionInfo2Response extends ComplexSoapObject {

	public GetFullConferenceSessionInfo2Response() {

	}

	public GetFullConferenceSessionInfo2Response(
			FullConferenceSessionDTO _return) {
		this.mReturn = _return;
	}

	/**
	 * Null until set or loaded. While null, saving adds no "return" element.
	 */
	public FullConferenceSessionDTO mReturn;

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
			// Falls back to the nested SoapObject's own name when PropertyInfo gives none, so the
			// child is found either way.
			if (name == null && property instanceof SoapObject && 
					((SoapObject)property).getName() != null)
				name = ((SoapObject)property).getName();
			if ("return".equals(name)) {
				// A "return" value that is not a nested object fails the cast. Repeated children
				// overwrite one another, so the last one stays.
				this.mReturn = this.createSoapObject(FullConferenceSessionDTO.class, (SoapObject) property);
				this.mReturn.loadFromSoapObject((SoapObject) property);
			}
		}
	}

}
