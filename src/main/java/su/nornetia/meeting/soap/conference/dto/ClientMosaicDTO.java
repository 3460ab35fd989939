/*
 * Carries two media stream descriptions, a public one and a personal one, and converts them to and
 * from a ksoap2 SoapObject. Each stream is saved as a nested element with an empty namespace,
 * named after its field. Loading finds those same names and builds a MediaStreamInfoDTO for each.
 * A stream left null is not written, and a stream missing on load leaves its field's earlier value
 * in place.
 */
package su.nornetia.meeting.soap.conference.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class ClientMosaicDTO extends IvcsDTO {
	public MediaStreamInfoDTO mPublicMosaicStream;		
	public MediaStreamInfoDTO mPersonalMosaicStream;		

	public ClientMosaicDTO(){
	}

	public ClientMosaicDTO(MediaStreamInfoDTO pPublicMosaicStream, MediaStreamInfoDTO pPersonalMosaicStream){
		mPublicMosaicStream = pPublicMosaicStream ;		
		mPersonalMosaicStream = pPersonalMosaicStream ;		
	}

	@Override
	public void saveToSoapObject(SoapObject pSoapObject) {
		super.saveToSoapObject(pSoapObject);

		if (mPublicMosaicStream != null){
			SoapObject lsoFieldValue = new SoapObject("", "publicMosaicStream");
			mPublicMosaicStream.saveToSoapObject(lsoFieldValue);
			pSoapObject.addSoapObject(lsoFieldValue);
		}

		if (mPersonalMosaicStream != null){
			SoapObject lsoFieldValue = new SoapObject("", "personalMosaicStream");
			mPersonalMosaicStream.saveToSoapObject(lsoFieldValue);
			pSoapObject.addSoapObject(lsoFieldValue);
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
			// When the property has no name, the nested element's name decides which stream it
			// fills.
			if(lFieldName == null && lFieldValue instanceof SoapObject){
				lFieldName = ((SoapObject)lFieldValue).getName();
			}

			if ("publicMosaicStream".equals(lFieldName)){
				// The new instance comes from createSoapObject and is filled from the same nested
				// element before it replaces the field.
				MediaStreamInfoDTO lsoFieldValue = this.<MediaStreamInfoDTO>createSoapObject(MediaStreamInfoDTO.class, (SoapObject) lFieldValue);
				lsoFieldValue.loadFromSoapObject((SoapObject) lFieldValue);
				mPublicMosaicStream = lsoFieldValue;
			}

			if ("personalMosaicStream".equals(lFieldName)){
				MediaStreamInfoDTO lsoFieldValue = this.<MediaStreamInfoDTO>createSoapObject(MediaStreamInfoDTO.class, (SoapObject) lFieldValue);
				lsoFieldValue.loadFromSoapObject((SoapObject) lFieldValue);
				mPersonalMosaicStream = lsoFieldValue;
			}
		}
	}
}
