/*
 * Moves a MediaQualityDTO under "quality" and a LayoutPreference under "mosaicType" between this
 * object and a ksoap2 SoapObject. The quality is nested as a child SoapObject; the layout is
 * written as the text from saveToString and restored with loadFromString. Save and load must agree
 * on both names, and fields not found on load keep their current values.
 */
package su.nornetia.meeting.soap.conference.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

@SuppressWarnings("serial")
public class GetMosaicWithoutData extends ComplexSoapObject {  
	public MediaQualityDTO mQuality;
	
	public LayoutPreference mMosaicType;
	
	public GetMosaicWithoutData() {
		
	}
	
	public GetMosaicWithoutData(MediaQualityDTO p_quality, LayoutPreference p_mosaicType) {
		mQuality = p_quality;
		mMosaicType = p_mosaicType;
	}
	
	@Override
	public void saveToSoapObject(SoapObject object) {
		super.saveToSoapObject(object);
		
		// Null fields are left out of the outgoing object instead of being written empty.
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
			// When the property name is missing, the nested SoapObject's name is used instead.
			if (name == null && p instanceof SoapObject)
				name = ((SoapObject)p).getName();
			// The "quality" value must be a SoapObject for this cast to succeed.
			if ("quality".equals(name)) {
				MediaQualityDTO o = createSoapObject(MediaQualityDTO.class, (SoapObject)p);
				o.loadFromSoapObject((SoapObject)p);
				mQuality = o;
			}
			// toString needs a non-null value; a new LayoutPreference is parsed from the text, and
			// a later duplicate replaces it.
			if ("mosaicType".equals(name)) {
				LayoutPreference o = new LayoutPreference();
				o.loadFromString(p.toString());
				mMosaicType = o;
			}
		}
	}
}
