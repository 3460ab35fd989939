/*
 * Carries a detail message and a fault reason and maps both to and from SoapObject properties
 * named detailMessage and reason.
 */
package su.nornetia.meeting.soap.mobileApp.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class IvcsAccessControlException extends ComplexSoapObject{

	public String mDetailMessage;
	public IvcsAccessControlFaultReason mReason;

	public IvcsAccessControlException(){
	}

	public IvcsAccessControlException(String mDetailMessage, IvcsAccessControlFaultReason mReason){
		this.mDetailMessage = mDetailMessage;
		this.mReason = mReason;
	}

	@Override public void saveToSoapObject(SoapObject value){
		super.saveToSoapObject(value);
		if(mDetailMessage != null){
			value.addProperty("detailMessage", mDetailMessage);
		}
		if(mReason != null){
			// The reason is sent as its enum constant name, or as the text "null" when it holds no
			// value.
			value.addProperty("reason", mReason.saveToString());
		}
	}

	@Override public void loadFromSoapObject(SoapObject value){
		super.loadFromSoapObject(value);
		PropertyInfo propertyInfo = new PropertyInfo();
		int count = value.getPropertyCount();
		for(int i = 0; i < count; i++){
			value.getPropertyInfo(i, propertyInfo);
			Object object = propertyInfo.getValue();
			String propertyName = propertyInfo.name;
			if(propertyName == null && object instanceof SoapObject){
				propertyName = ((SoapObject)object).getName();
			}
			if("detailMessage".equals(propertyName)){
				if(!(object instanceof SoapObject)){
					this.mDetailMessage = String.valueOf(object.toString());
				}else{
					this.mDetailMessage = "";
				}
			}
			// Each reason property replaces mReason with a new object parsed from the value's
			// text. Unlike detailMessage, a SoapObject value gets no special handling, and a name
			// matching no constant leaves mValue null.
			if("reason".equals(propertyName)){
				mReason = new IvcsAccessControlFaultReason();
				mReason.loadFromString(object.toString());
			}
		}
	}
}
