/*
 * Adds an identifier to the participant fields of AbstractParticipantDTO. It moves the identifier
 * to and from a SoapObject as a nested element named id, after the parent has handled its own
 * properties.
 */
package su.nornetia.meeting.soap.newMobileApp.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class ConferenceParticipantDTO extends AbstractParticipantDTO {
	public ConferenceParticipantId mId;		

	public ConferenceParticipantDTO(){
	}

	public ConferenceParticipantDTO(ConferenceParticipantId pId){
		mId = pId ;		
	}

	@Override
	public void saveToSoapObject(SoapObject pSoapObject) {
		super.saveToSoapObject(pSoapObject);

		if (mId != null){
			SoapObject lsoFieldValue = new SoapObject("", "id");
			mId.saveToSoapObject(lsoFieldValue);
			pSoapObject.addSoapObject(lsoFieldValue);
		}
	}

	@Override
	public void loadFromSoapObject(SoapObject pSoapObject) {
		super.loadFromSoapObject(pSoapObject);
		PropertyInfo propertyInfo = new PropertyInfo();
		// The count is read again on each pass, and every property is checked, so a repeated id
		// leaves the last one loaded.
		for (int i = 0; i < pSoapObject.getPropertyCount(); i++){
			pSoapObject.getPropertyInfo(i, propertyInfo);
			Object lFieldValue = propertyInfo.getValue();
			String lFieldName = propertyInfo.name;
			if(lFieldName == null && lFieldValue instanceof SoapObject){
				lFieldName = ((SoapObject)lFieldValue).getName();
			}

			if ("id".equals(lFieldName)){
				// The id value is cast to SoapObject, so it must arrive as a nested element.
				ConferenceParticipantId lsoFieldValue = this.<ConferenceParticipantId>createSoapObject(ConferenceParticipantId.class, (SoapObject) lFieldValue);
				lsoFieldValue.loadFromSoapObject((SoapObject) lFieldValue);
				mId = lsoFieldValue;
			}
		}
	}
}
