/*
 * Carries a MosaicMediaQualityDTO under "quality" and a LayoutPreference under "mosaicType"
 * through a ksoap2 SoapObject. The quality is written as a nested child, the layout as a single
 * text property via saveToString, and loading reverses both by matching the same names. Fields
 * absent from the incoming object keep their current values.
 */
package su.nornetia.meeting.soap.conference.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

@SuppressWarnings("serial")
public class GetMosaic3 extends ComplexSoapObject {  
	public MosaicMediaQualityDTO mQuality;
	
	public LayoutPreference mMosaicType;
	
	public GetMosaic3() {
		
	}
	
	public GetMosaic3(MosaicMediaQualityDTO p_quality, LayoutPreference p_mosaicType) {
		mQuality = p_quality;
		mMosaicType = p_mosaicType;
	}
	
	@Override
	public void saveToSoapObject(SoapObject object) {
		super.saveToSoapObject(object);
		
		// Null fields are skipped, so the outgoing object may hold zero, one or both properties.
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
			// An unnamed property is recognised by the name of its SoapObject value, if it has
			// one.
			if (name == null && p instanceof SoapObject)
				name = ((SoapObject)p).getName();
			// The "quality" value must be a SoapObject for the cast; the DTO is created and then
			// filled from it.
			if ("quality".equals(name)) {
				MosaicMediaQualityDTO o = createSoapObject(MosaicMediaQualityDTO.class, (SoapObject)p);
				o.loadFromSoapObject((SoapObject)p);
				mQuality = o;
			}
			// Requires a non-null value so toString works; the layout is rebuilt by parsing that
			// text into a new LayoutPreference.
			if ("mosaicType".equals(name)) {
				LayoutPreference o = new LayoutPreference();
				o.loadFromString(p.toString());
				mMosaicType = o;
			}
		}
	}
}
