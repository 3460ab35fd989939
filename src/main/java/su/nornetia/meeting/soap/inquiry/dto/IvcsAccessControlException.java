/*
 * Access-control fault detail made of a detail message and an IvcsAccessControlFaultReason. Saving
 * writes "detailMessage" and then "reason" after the base content, skipping null fields. Loading
 * matches incoming properties by those names, copying the message as text and parsing the reason
 * from its string form.
 */
package su.nornetia.meeting.soap.inquiry.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class IvcsAccessControlException extends ComplexSoapObject
{
	public String mDetailMessage;
	public IvcsAccessControlFaultReason mReason;
	
	public IvcsAccessControlException()
	{
	}

	/**
	 * Takes the message first and the reason second, the opposite of the other fault types here.
	 */
	public IvcsAccessControlException(final String anDetailMessage,
			final IvcsAccessControlFaultReason anReason)
	{
		super();
		this.mDetailMessage = anDetailMessage;
		this.mReason = anReason;
	}

	@Override
	public void saveToSoapObject(SoapObject aoSoapObject) 
	{
		super.saveToSoapObject(aoSoapObject);
		
		if (mDetailMessage != null) 
		{
			aoSoapObject.addProperty("detailMessage", mDetailMessage);
		}
		
		if (mReason != null) 
		{
			aoSoapObject.addProperty("reason", mReason.saveToString());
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

			if ("detailMessage".equals(lsPropertyName)) {
				// A nested element gives an empty string; a null value throws from toString.
				this.mDetailMessage = loObject instanceof SoapObject
				         ? ""
						 : String.valueOf(loObject.toString());

				continue;
			}
			
			if ("reason".equals(lsPropertyName)) {
				// Unknown reason text still yields a reason object, with a null mValue after the
				// parse failure is logged.
				final IvcsAccessControlFaultReason lsReason = new IvcsAccessControlFaultReason();
				lsReason.loadFromString(loObject.toString());
				mReason = lsReason;
				continue;
			}

		}	
	}
}
