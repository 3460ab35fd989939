/*
 * Carries a login and a domain host for a registration request, extending ComplexSoapObject
 * directly. Saving writes each non-null field as a plain property after the superclass output.
 * Loading lets the superclass read first, then scans all properties and picks out "login" and
 * "domainHost" by name. Fields whose property is absent keep their current values.
 */
package su.nornetia.meeting.soap.login.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class RegisterUser extends ComplexSoapObject {
	
	public String mLogin;
	
	public String mDomainHost;
	
	public RegisterUser(){
	
	}
	
	public RegisterUser(String login, String domainHost) {
	    super();
	    this.mLogin = login;
	    this.mDomainHost = domainHost;
	}

	
    @Override
	public void saveToSoapObject(SoapObject object) {
	    super.saveToSoapObject(object);
	    
	    // Null fields are omitted rather than sent as empty, so the receiver sees no property at
	    // all for them.
	    if(mLogin != null)
        {
            object.addProperty("login", mLogin);
        }
	    
	    if(mDomainHost != null)
        {
            object.addProperty("domainHost", mDomainHost);
        }


	}
    
    @Override
	public void loadFromSoapObject(SoapObject object) {
	    super.loadFromSoapObject(object);
	    
	    PropertyInfo propertyInfo= new PropertyInfo();
	    
	    int count=object.getPropertyCount();

	    for(int i=0;i<count;i++)
	    {
	        object.getPropertyInfo(i, propertyInfo);
	        
	        Object propValue = propertyInfo.getValue();
	        
	        String propName = propertyInfo.getName();

	        // Unnamed nested objects are identified by their element name before matching.
	        if (propName == null && propValue instanceof SoapObject)
	        {
	            propName = ((SoapObject)propValue).getName();
	        }
	        
	        if("login".equals(propName))
	        {
	            // A nested object in place of text gives an empty string, so whenever the property
	            // appears, the field ends up as its text or as an empty string.
	            if(!(propValue instanceof SoapObject))
                    {
                        mLogin = String.valueOf((propValue.toString()));
                    }
                    else
                    {
                        mLogin = "";
                    }
	        }
	        
	        if("domainHost".equals(propName))
	        {
	            if(!(propValue instanceof SoapObject))
                    {
                        mDomainHost = String.valueOf((propValue.toString()));
                    }
                    else
                    {
                        mDomainHost = "";
                    }
	        }

	
	    }
	}
}
