/*
 * Moves a MosaicMediaQualityDTO and a LayoutPreference between this object and a ksoap2
 * SoapObject, under the names "quality" and "mosaicType". Quality is nested as a child SoapObject;
 * the layout is written as text from saveToString and parsed back with loadFromString. Both
 * directions depend on the same names, and a field missing on load is left unchanged.
 */
package su.nornetia.meeting.soap.conference.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

@SuppressWarnings("serial")
public class GetMosaic3WithoutData extends ComplexSoapObject {  
	public MosaicMediaQualityDTO mQuality;
	
	public LayoutPreference mMosaicType;
	
	public GetMosaic3WithoutData() {
		
	}
	
	public GetMosaic3WithoutData(MosaicMediaQualityDTO p_quality, LayoutPreference p_mosaicType) {
		mQuality = p_quality;
		mMosaicType = p_mosaicType;
	}
	
	@Override
	public void saveToSoapObject(SoapObject object) {
		super.saveToSoapObject(object);
		
		// Only non-null fields are emitted, so callers may leave either one unset.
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
			// Unnamed properties holding a SoapObject are matched by that object's name.
			if (name == null && p instanceof SoapObject)
				name = ((SoapObject)p).getName();
			// The "quality" value must be a SoapObject, or the cast throws ClassCastException.
			if ("quality".equals(name)) {
				MosaicMediaQualityDTO o = createSoapObject(MosaicMediaQualityDTO.class, (SoapObject)p);
				o.loadFromSoapObject((SoapObject)p);
				mQuality = o;
			}
			// The text form must be non-null for toString; each match builds a new
			// LayoutPreference, so a later duplicate replaces an earlier one.
			if ("mosaicType".equals(name)) {
				LayoutPreference o = new LayoutPreference();
				o.loadFromString(p.toString());
				mMosaicType = o;
			}
		}
	}
}
