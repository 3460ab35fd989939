/*
 * Wraps one join-info result for a ksoap2 SOAP message under a nested element named "return". On
 * save, mReturn is written into a fresh child element and attached. On load, the properties are
 * scanned and mReturn is rebuilt from the child with the matching name.
 */
package su.nornetia.meeting.soap.conference.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class GetConferenceSessionJoinInfoResponse extends ComplexSoapObject {

	public GetConferenceSessionJoinInfoResponse() {

	}

	public GetConferenceSessionJoinInfoResponse(
			MobileConferenceSessionSystemJoinDTO _return) {
		this.mReturn = _return;
	}

	/**
	 * Left null when the object is built with the no-argument constructor or when no "return"
	 * child was found; a null value is omitted on save.
	 */
	public MobileConferenceSessionSystemJoinDTO mReturn;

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
			// When the PropertyInfo carries no name, the nested SoapObject's own name is used
			// instead, so an unnamed child is still recognised.
			if (name == null && property instanceof SoapObject && 
					((SoapObject)property).getName() != null)
				name = ((SoapObject)property).getName();
			if ("return".equals(name)) {
				// A later "return" child overwrites an earlier one; only one value is kept.
				this.mReturn = this.createSoapObject(MobileConferenceSessionSystemJoinDTO.class, (SoapObject) property);
				this.mReturn.loadFromSoapObject((SoapObject) property);
			}
		}
	}

}
