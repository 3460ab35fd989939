/*
 * Converts a reply holding one ClientMosaicDTO to and from a ksoap2 SoapObject, nested as the
 * child "return". Saving adds the child only when mReturn is set, and loading scans every property
 * and fills a new DTO from the one with that name.
 */
package su.nornetia.meeting.soap.conference.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

@SuppressWarnings("serial")
public class GetMosaic4Response extends ComplexSoapObject {	
	public ClientMosaicDTO mReturn;
	
	public GetMosaic4Response() {
		
	}	
	
	public GetMosaic4Response(ClientMosaicDTO p_return) {
		mReturn = p_return;
	}
	
	@Override
	public void saveToSoapObject(SoapObject object) {
		super.saveToSoapObject(object);
		
		// The child is left out entirely for a null mReturn.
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
			// Falls back to the element name for properties that carry no name of their own.
			if (name == null && p instanceof SoapObject)
				name = ((SoapObject)p).getName();
			// The value must be a SoapObject; a later duplicate wins, and with no match mReturn is
			// unchanged.
			if ("return".equals(name)) {
				ClientMosaicDTO o = createSoapObject(ClientMosaicDTO.class, (SoapObject)p);
				o.loadFromSoapObject((SoapObject)p);
				mReturn = o;
			}			
		}
	}
}
