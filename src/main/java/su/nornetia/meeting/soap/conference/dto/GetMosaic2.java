/*
 * Carries a MediaQualityDTO under "quality" and a LayoutPreference under "mosaicType" through a
 * ksoap2 SoapObject. Quality travels as a nested child object, while the layout is flattened to
 * text by saveToString and rebuilt by loadFromString. The save and load methods must use the same
 * two names for a round trip to restore both fields.
 */
package su.nornetia.meeting.soap.conference.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

@SuppressWarnings("serial")
public class GetMosaic2 extends ComplexSoapObject {  
	public MediaQualityDTO mQuality;
	
	public LayoutPreference mMosaicType;
	
	public GetMosaic2() {
		
	}
	
	public GetMosaic2(MediaQualityDTO p_quality, LayoutPreference p_mosaicType) {
		mQuality = p_quality;
		mMosaicType = p_mosaicType;
	}
	
	@Override
	public void saveToSoapObject(SoapObject object) {
		super.saveToSoapObject(object);
		
		// Each field is written only when non-null, so an unset quality or layout is left out
		// instead of being sent empty.
		if (mQuality != null) {
			SoapObject objQuality = new SoapObject("", "quality");
			mQuality.saveToSoapObject(objQuality);
			object.addSoapObject(objQuality);
		}
		if (mMosaicType != null)
			object.addProperty("mosaicType", mMosaicType.saveToString());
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
			// Falls back to the element name when the property itself is unnamed, so nested
			// objects are still found.
			if (name == null && p instanceof SoapObject)
				name = ((SoapObject)p).getName();
			if ("quality".equals(name)) {
				MediaQualityDTO o = createSoapObject(MediaQualityDTO.class, (SoapObject)p);
				o.loadFromSoapObject((SoapObject)p);
				mQuality = o;
			}
			// The value must be non-null for toString; a fresh LayoutPreference is parsed from
			// that text and replaces any earlier one.
			if ("mosaicType".equals(name)) {
				LayoutPreference o = new LayoutPreference();
				o.loadFromString(p.toString());
				mMosaicType = o;
			}
		}
	}
}
