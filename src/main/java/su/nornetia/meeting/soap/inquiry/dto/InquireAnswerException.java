/*
 * Fault detail pairing an InquireAnswerFaultReason with a text message. The reason travels as a
 * plain string property made by saveToString and parsed back with loadFromString, while the
 * message is copied as text. Saving writes reason before message and skips whichever is null.
 */
package su.nornetia.meeting.soap.inquiry.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class InquireAnswerException extends ComplexSoapObject
{
	public String mMessage;
	public InquireAnswerFaultReason mReason;
	
	public InquireAnswerException()
	{
	}
	
	/**
	 * Parameters come reason first, the reverse of the order of the field assignments.
	 */
	public InquireAnswerException(
			final InquireAnswerFaultReason anReason, final String anMessage)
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
				// A fresh reason object is always stored, even when the text matches no constant.
				// In that case its mValue is null, e.g. "FOO" leaves mReason set but with a null
				// value.
				final InquireAnswerFaultReason lsReason = new InquireAnswerFaultReason();
				lsReason.loadFromString(loObject.toString());
				mReason = lsReason;
				continue;
			}
			
			if ("message".equals(lsPropertyName)) {
				// A nested element gives "", and other values give their text.
				this.mMessage = loObject instanceof SoapObject
				         ? ""
						 : String.valueOf(loObject.toString());

				continue;
			}

		}	
	}
	
}
