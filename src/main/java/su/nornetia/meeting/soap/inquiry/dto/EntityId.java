/*
 * Carries one string identifier as the SOAP property "id". The property is written only when set
 * and is read back by scanning the incoming object's properties.
 */
package su.nornetia.meeting.soap.inquiry.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class EntityId extends ComplexSoapObject
{
	public String mId;
	
	public EntityId()
	{
	}

	public EntityId(final String anId)
	{
		this.mId = anId;
	}

	@Override
	public void saveToSoapObject(SoapObject aoSoapObject) 
	{
		super.saveToSoapObject(aoSoapObject);
		
		if (mId != null) 
		{
			// A null id is left out entirely, so loading the result into a new instance leaves mId
			// null.
			aoSoapObject.addProperty("id", mId);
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

			// A nested element yields an empty string and a null value yields null; anything else
			// gives its toString text, e.g. a primitive holding 42 gives "42".
			if ("id".equals(lsPropertyName)) {
				this.mId = loObject instanceof SoapObject
				         ? ""
						 : (loObject != null ? loObject.toString() : null);

				continue;
			}
		}	
	}

}
