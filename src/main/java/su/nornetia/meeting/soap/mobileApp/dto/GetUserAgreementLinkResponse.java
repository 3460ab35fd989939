/*
 * Holds the string returned by getUserAgreementLink; the binding fills it from the reply through
 * loadFromSoapObject using the property name "return".
 */
package su.nornetia.meeting.soap.mobileApp.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class GetUserAgreementLinkResponse extends ComplexSoapObject{

	public String mReturn;

	public GetUserAgreementLinkResponse(){
	}

	public GetUserAgreementLinkResponse(String mReturn){
		this.mReturn = mReturn;
	}

	@Override public void saveToSoapObject(SoapObject value){
		super.saveToSoapObject(value);
		// Writing is skipped for a null result, so a saved object holds either one return property
		// or none.
		if(mReturn != null){
			value.addProperty("return", mReturn);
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
			// Names come from the PropertyInfo, or from the nested SoapObject when that is empty.
			// A SoapObject value yields "", any other value yields its toString text, and the last
			// matching property wins.
			if(propertyName == null && object instanceof SoapObject){
				propertyName = ((SoapObject)object).getName();
			}
			if("return".equals(propertyName)){
				if(!(object instanceof SoapObject)){
					this.mReturn = String.valueOf(object.toString());
				}else{
					this.mReturn = "";
				}
			}
		}
	}
}
