/*
 * Converts a reply holding one FullConferenceSessionDTO to and from a ksoap2 SoapObject tree,
 * using the child element name "return". saveToSoapObject writes that child only when mReturn is
 * set, and loadFromSoapObject looks for the same name, so the two methods round-trip the value.
 */
package su.nornetia.meeting.soap.conference.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

@SuppressWarnings("serial")
public class GetFullConferenceSessionInfoResponse extends ComplexSoapObject {	
	public FullConferenceSessionDTO mReturn;
	
	public GetFullConferenceSessionInfoResponse() {
		
	}	
	
	public GetFullConferenceSessionInfoResponse(FullConferenceSessionDTO p_return) {
		mReturn = p_return;
	}
	
	@Override
	public void saveToSoapObject(SoapObject object) {
		super.saveToSoapObject(object);
		
		// When mReturn is null no child is added, so a reader sees the field as absent rather than
		// as an empty element.
		if (mReturn != null) {
			SoapObject objReturn = new SoapObject("", "return");
			mReturn.saveToSoapObject(objReturn);
			object.addSoapObject(objReturn);
		}
	}
	
	@Override
	public void loadFromSoapObject(SoapObject object) {
		super.loadFromSoapObject(object);
		
		PropertyInfo pi = new PropertyInfo();
		int count = object.getPropertyCount();
		for (int i = 0; i < count; i++) {
			object.getPropertyInfo(i, pi);
			Object p = pi.getValue();
			String name = pi.name;
			// A property with no name whose value is a SoapObject is matched by its element name
			// instead.
			if (name == null && p instanceof SoapObject)
				name = ((SoapObject)p).getName();
			// The value under "return" must be a SoapObject or the cast throws; if several are
			// present the last one wins, and if none is, mReturn keeps its prior value.
			if ("return".equals(name)) {
				FullConferenceSessionDTO o = createSoapObject(FullConferenceSessionDTO.class, (SoapObject)p);
				o.loadFromSoapObject((SoapObject)p);
				mReturn = o;
			}			
		}
	}
}
