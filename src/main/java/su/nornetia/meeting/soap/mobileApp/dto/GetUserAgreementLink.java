/*
 * Request DTO for getUserAgreementLink, carrying one optional domain name that is written to and
 * read from the SoapObject property "domainName".
 */
package su.nornetia.meeting.soap.mobileApp.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class GetUserAgreementLink extends ComplexSoapObject{

	public String mDomainName;

	public GetUserAgreementLink(){
	}

	public GetUserAgreementLink(String mDomainName){
		this.mDomainName = mDomainName;
	}

	@Override public void saveToSoapObject(SoapObject value){
		super.saveToSoapObject(value);
		// When mDomainName is null the request goes out with no domainName property at all.
		if(mDomainName != null){
			value.addProperty("domainName", mDomainName);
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
			// A nameless property falls back to its nested SoapObject's name. A domainName holding
			// a nested SoapObject is read as an empty string, other names are skipped, and a
			// repeated name overwrites the earlier value.
			if(propertyName == null && object instanceof SoapObject){
				propertyName = ((SoapObject)object).getName();
			}
			if("domainName".equals(propertyName)){
				if(!(object instanceof SoapObject)){
					this.mDomainName = String.valueOf(object.toString());
				}else{
					this.mDomainName = "";
				}
			}
		}
	}
}
