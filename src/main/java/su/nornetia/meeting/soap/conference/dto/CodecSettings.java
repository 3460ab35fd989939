/*
 * Holds one codec's settings (name, payload type, sample rate and fmtp text) and maps them to flat
 * properties of a ksoap2 SoapObject and back. Every field is a simple value, so no nested elements
 * are built. Null fields are skipped on save, and fields whose properties are absent stay
 * untouched on load.
 */
package su.nornetia.meeting.soap.conference.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class CodecSettings extends ComplexSoapObject {
	public String mCodec;		
	public Integer mPayloadType;		
	public Integer mSampleRate;		
	public String mFmtp;		

	public CodecSettings(){
	}

	public CodecSettings(String pCodec, Integer pPayloadType, Integer pSampleRate, String pFmtp){
		mCodec = pCodec ;		
		mPayloadType = pPayloadType ;		
		mSampleRate = pSampleRate ;		
		mFmtp = pFmtp ;		
	}

	@Override
	public void saveToSoapObject(SoapObject pSoapObject) {
		super.saveToSoapObject(pSoapObject);

		if (mCodec != null){
			pSoapObject.addProperty("codec", mCodec);
		}

		if (mPayloadType != null){
			pSoapObject.addProperty("payloadType", mPayloadType);
		}

		if (mSampleRate != null){
			pSoapObject.addProperty("sampleRate", mSampleRate);
		}

		if (mFmtp != null){
			pSoapObject.addProperty("fmtp", mFmtp);
		}
	}

	@Override
	public void loadFromSoapObject(SoapObject pSoapObject) {
		super.loadFromSoapObject(pSoapObject);
		PropertyInfo propertyInfo = new PropertyInfo();
		for (int i = 0; i < pSoapObject.getPropertyCount(); i++){
			pSoapObject.getPropertyInfo(i, propertyInfo);
			Object lFieldValue = propertyInfo.getValue();
			String lFieldName = propertyInfo.name;
			if(lFieldName == null && lFieldValue instanceof SoapObject){
				lFieldName = ((SoapObject)lFieldValue).getName();
			}

			if ("codec".equals(lFieldName)){
				// A SoapObject value has no plain text, so the codec name becomes an empty string
				// instead.
				if (! (lFieldValue instanceof SoapObject)){
					mCodec = String.valueOf(lFieldValue.toString()) ;
				}else{
					mCodec = "" ;
				}
			}

			if ("payloadType".equals(lFieldName)){
				try {
					// Numbers arrive as text. For example, "8000" parses to 8000, while "8k" fails
					// and sets the field to 0.
					mPayloadType = Integer.parseInt(lFieldValue.toString());
				}catch (NumberFormatException e) {
					mPayloadType = 0;
				}
			}

			if ("sampleRate".equals(lFieldName)){
				try {
					// Uses the same parse rule as the payload type, so unreadable text becomes 0.
					mSampleRate = Integer.parseInt(lFieldValue.toString());
				}catch (NumberFormatException e) {
					mSampleRate = 0;
				}
			}

			if ("fmtp".equals(lFieldName)){
				if (! (lFieldValue instanceof SoapObject)){
					mFmtp = String.valueOf(lFieldValue.toString()) ;
				}else{
					mFmtp = "" ;
				}
			}
		}
	}
}
