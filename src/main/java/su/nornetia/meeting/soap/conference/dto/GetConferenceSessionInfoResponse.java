/*
 * Wraps one session-info result for a ksoap2 SOAP message, carried as a nested element named
 * "return". saveToSoapObject turns mReturn into that child element. loadFromSoapObject scans the
 * incoming properties and rebuilds mReturn from the child whose name matches.
 */
package su.nornetia.meeting.soap.conference.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class GetConferenceSessionInfoResponse extends ComplexSoapObject {

	public GetConferenceSessionInfoResponse() {

	}

	public GetConferenceSessionInfoResponse(
			MobileConferenceSessionInfoDTO _return) {
		this.mReturn = _return;
	}

	/**
	 * Null means nothing is sent: saving then adds no "return" element at all.
	 */
	public MobileConferenceSessionInfoDTO mReturn;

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
			// A property whose PropertyInfo has no name falls back to the nested object's own
			// element name, so an unnamed child is still matched.
			if (name == null && property instanceof SoapObject && 
					((SoapObject)property).getName() != null)
				name = ((SoapObject)property).getName();
			if ("return".equals(name)) {
				// Each match replaces the field, so if two "return" children arrive only the later
				// one is kept.
				this.mReturn = this.createSoapObject(MobileConferenceSessionInfoDTO.class, (SoapObject) property);
				this.mReturn.loadFromSoapObject((SoapObject) property);
			}
		}
	}

}
