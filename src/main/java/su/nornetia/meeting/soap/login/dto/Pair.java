/*
 * Carries two optional strings, a and b, to and from a SOAP object. Saving writes each non-null
 * one as a property after the inherited IvcsDTO fields, and loading scans every property by name.
 * A field whose property is absent keeps its current value, and if a name repeats, the last
 * occurrence wins.
 */
package su.nornetia.meeting.soap.login.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class Pair extends IvcsDTO {
	
    public String mA;
    
    public String mB;
	
	public Pair(){
	
	}
	
	public Pair(String a, String b) {
	    super();
	    this.mA = a;
	    this.mB = b;
	}

	
    @Override
	public void saveToSoapObject(SoapObject object) {
	    super.saveToSoapObject(object);
	    
	    // A null string is left out entirely rather than sent as an empty property.
	    if(mA != null)
        {
	        object.addProperty("a", mA);
        }
	    
	    if(mB != null)
        {
	        object.addProperty("b", mB);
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
	        
	        // A property stored without a name but holding a nested object is matched by the
	        // nested object's own element name.
	        if (propName == null && propValue instanceof SoapObject)
	        {
	            propName = ((SoapObject)propValue).getName();
	        }
	        
	        if("a".equals(propName))
	        {
	            // A nested object where plain text was expected yields an empty string, not the
	            // object's string form.
	            if(!(propValue instanceof SoapObject))
                    {
                        mA = String.valueOf((propValue.toString()));
                    }
                    else
                    {
                        mA = "";
                    }
	        }
	        
	        if("b".equals(propName))
	        {
	            if(!(propValue instanceof SoapObject))
                    {
                        mB = String.valueOf((propValue.toString()));
                    }
                    else
                    {
                        mB = "";
                    }
	        }

	
	    }
	}
}
