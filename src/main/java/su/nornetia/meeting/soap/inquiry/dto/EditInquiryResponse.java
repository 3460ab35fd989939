/*
 * Wraps a single MobileInquiryPollDTO for SOAP transfer under the element name "return".
 * saveToSoapObject lets the base class write first and then nests the poll as a child "return"
 * object. loadFromSoapObject scans every property of the incoming object and rebuilds the poll
 * from the one named "return".
 */
package su.nornetia.meeting.soap.inquiry.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class EditInquiryResponse extends ComplexSoapObject
{
	/**
	 * When null, no "return" child is written on save.
	 */
	public MobileInquiryPollDTO mReturn;
	
	public EditInquiryResponse()
	{
	}

	public EditInquiryResponse(final MobileInquiryPollDTO anReturn)
	{
		this.mReturn = anReturn;
	}

	@Override
	public void saveToSoapObject(SoapObject aoSoapObject) 
	{
		super.saveToSoapObject(aoSoapObject);
		
		if (mReturn != null) 
		{
			// The child gets an empty namespace and the same name the loader matches on.
			final SoapObject loSoapObject = new SoapObject("", "return");
			mReturn.saveToSoapObject(loSoapObject);
			aoSoapObject.addSoapObject(loSoapObject);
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

			// A "return" value must be a SoapObject for the casts to succeed; if several appear,
			// the last one read wins.
			if ("return".equals(lsPropertyName)) {
				final MobileInquiryPollDTO loReturn = createSoapObject(MobileInquiryPollDTO.class, (SoapObject)loObject);
				loReturn.loadFromSoapObject((SoapObject)loObject);

				mReturn = loReturn;

				continue;
			}
		}
	}
}
