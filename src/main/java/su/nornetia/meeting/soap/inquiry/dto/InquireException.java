/*
 * Fault detail with an InquireFaultReason and a message, both optional. Save writes "reason"
 * through saveToString and then "message", omitting nulls. Load checks each incoming property by
 * name and ignores any other names.
 */
package su.nornetia.meeting.soap.inquiry.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class InquireException extends ComplexSoapObject
{
	public String mMessage;
	/**
	 * When null, the "reason" property is omitted on save.
	 */
	public InquireFaultReason mReason;
	
	public InquireException()
	{
	}
	
	/**
	 * Takes the reason before the message.
	 */
	public InquireException(
			final InquireFaultReason anReason, final String anMessage)
	{
		super();
		this.mMessage = anMessage;
		this.mReason = anReason;
	}

	@Override
	public void saveToSoapObject(SoapObject aoSoapObject) 
	{
		super.saveToSoapObject(aoSoapObject);
		
		if (mReason != null) 
		{
			aoSoapObject.addProperty("reason", mReason.saveToString());
		}
		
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

			if ("reason".equals(lsPropertyName)) {
				// An unset reason saves as the text "null", which matches no constant, so it
				// reloads as a reason object whose mValue is again null.
				final InquireFaultReason lsReason = new InquireFaultReason();
				lsReason.loadFromString(loObject.toString());
				mReason = lsReason;
				continue;
			}
			
			if ("message".equals(lsPropertyName)) {
				// A nested element yields an empty message rather than its contents.
				this.mMessage = loObject instanceof SoapObject
				         ? ""
						 : String.valueOf(loObject.toString());

				continue;
			}

		}	
	}
}
