/*
 * Fault detail holding a single text "message", written when non-null and read back by name.
 * Within this package, the simple name IllegalStateException refers to this class rather than
 * java.lang.IllegalStateException, so code here that means the standard exception must qualify it.
 */
package su.nornetia.meeting.soap.inquiry.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class IllegalStateException extends ComplexSoapObject
{
	public String mMessage;
	
	public IllegalStateException()
	{
	}

	public IllegalStateException(final String anMessage)
	{
		this.mMessage = anMessage;
	}

	@Override
	public void saveToSoapObject(SoapObject aoSoapObject) 
	{
		super.saveToSoapObject(aoSoapObject);
		
		if (mMessage != null) 
		{
			aoSoapObject.addProperty("message", mMessage);
		}
		
	}
	
	@Override
	public void loadFromSoapObject(SoapObject aoSoapObject) 
	{
		super.loadFromSoapObject(aoSoapObject);
		
		final PropertyInfo loPropertyInfo = new PropertyInfo();
		
		final int lnPropertyCount = aoSoapObject.getPropertyCount();
		
		for (int n = 0; n < lnPropertyCount; n++) 
		{
			aoSoapObject.getPropertyInfo(n, loPropertyInfo);
			Object loObject = loPropertyInfo.getValue();
	
			String lsPropertyName = loPropertyInfo.name;
			if ( lsPropertyName == null && loObject instanceof SoapObject ) {
				lsPropertyName = ((SoapObject)loObject).getName();
			}

			if ("message".equals(lsPropertyName)) {
				// A nested element becomes an empty string; otherwise the value's text is used,
				// and a null value makes toString throw.
				this.mMessage = loObject instanceof SoapObject
				         ? ""
						 : String.valueOf(loObject.toString());

				continue;
			}

		}	
	}
}
