/*
 * Carries a MosaicMediaQualityDTO plus a layout id and a data flag through a ksoap2 SoapObject
 * under "quality", "layoutId" and "withoutData". Quality is nested as a child object, while the
 * two scalars are added as plain properties and parsed back from their text on load. Each field is
 * written only when non-null and read only when its name appears.
 */
package su.nornetia.meeting.soap.conference.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

@SuppressWarnings("serial")
public class GetMosaic4 extends ComplexSoapObject {  
	public MosaicMediaQualityDTO mQuality;
	
	public Integer mLayoutId;
	
	public Boolean mWithoutData;
	
	public GetMosaic4() {
		
	}
	
	public GetMosaic4(MosaicMediaQualityDTO p_quality, Integer p_layoutId, Boolean p_withoutData) {
		mQuality = p_quality;
		mLayoutId = p_layoutId;
		mWithoutData = p_withoutData;
	}
	
	@Override
	public void saveToSoapObject(SoapObject object) {
		super.saveToSoapObject(object);
		
		if (mQuality != null) {
			SoapObject objQuality = new SoapObject("", "quality");
			mQuality.saveToSoapObject(objQuality);
			object.addSoapObject(objQuality);
		}
		// The Integer and Boolean are added as property values directly, with no string conversion
		// here.
		if (mLayoutId != null)
			object.addProperty("layoutId", mLayoutId);
		if (mWithoutData != null)
			object.addProperty("withoutData", mWithoutData);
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
			// An unnamed property is matched through its SoapObject's own name.
			if (name == null && p instanceof SoapObject)
				name = ((SoapObject)p).getName();
			if ("quality".equals(name)) {
				MosaicMediaQualityDTO o = createSoapObject(MosaicMediaQualityDTO.class, (SoapObject)p);
				o.loadFromSoapObject((SoapObject)p);
				mQuality = o;
			}
			// The value's text is parsed as a decimal int: "12" gives 12, while "abc" or "" throws
			// NumberFormatException and yields 0.
			if ("layoutId".equals(name)) {				
				try {
					mLayoutId = Integer.parseInt(p.toString());
				} catch (NumberFormatException ex) {
					mLayoutId = 0;
				}
			}
			// parseBoolean gives true only for "true" in any letter case, so "TRUE" loads as true
			// and "1" or "yes" load as false.
			if ("withoutData".equals(name)) {
				try {
					mWithoutData = Boolean.parseBoolean(p.toString());
				} catch (NumberFormatException ex) {
					mWithoutData = false;
				}				
			}
		}
	}
}
