/*
 * Carries why joining a conference failed, as a reason code and a message, to and from a ksoap2
 * SoapObject. Saving writes each non-null field as a flat property. Loading scans all properties,
 * rebuilds the reason from its text through ConferenceJoinFaultReason.loadFromString, and copies
 * the message.
 */
package su.nornetia.meeting.soap.conference.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class ConferenceJoinException extends ComplexSoapObject {
	public ConferenceJoinFaultReason mReason;		
	public String mMessage;		

	public ConferenceJoinException(){
	}

	public ConferenceJoinException(ConferenceJoinFaultReason pReason, String pMessage){
		mReason = pReason ;		
		mMessage = pMessage ;		
	}

	@Override
	public void saveToSoapObject(SoapObject pSoapObject) {
		super.saveToSoapObject(pSoapObject);

		if (mReason != null){
			pSoapObject.addProperty("reason", mReason.saveToString());
		}

		if (mMessage != null){
			pSoapObject.addProperty("message", mMessage);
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

			// An unknown reason name still yields a reason object, but one whose value is null.
			if ("reason".equals(lFieldName)){
				ConferenceJoinFaultReason lsoFieldValue = new ConferenceJoinFaultReason();
				lsoFieldValue.loadFromString(lFieldValue.toString());
				mReason = lsoFieldValue;
			}

			if ("message".equals(lFieldName)){
				// A message that arrives as a nested SoapObject is replaced by an empty string.
				if (! (lFieldValue instanceof SoapObject)){
					mMessage = String.valueOf(lFieldValue.toString()) ;
				}else{
					mMessage = "" ;
				}
			}
		}
	}
}
