/*
 * Carries a list of MobileInquiryResultsDTO, mapped to and from repeated "return" child objects,
 * one per element. The element handling matches FindInquiryListForConferenceRecordResponse field
 * for field.
 */
package su.nornetia.meeting.soap.inquiry.dto;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class FindInquiryListResponse extends ComplexSoapObject
{

	/**
	 * Non-null by default, because save iterates it and load adds to it directly.
	 */
	public List<MobileInquiryResultsDTO> mReturn = new ArrayList<>();
	
	public FindInquiryListResponse()
	{
	}
	public FindInquiryListResponse(
			final List<MobileInquiryResultsDTO> aReturnList)
	{
		this.mReturn = aReturnList;
	}
	
	@Override
	public void saveToSoapObject(SoapObject aoSoapObject) 
	{
		super.saveToSoapObject(aoSoapObject);
		
		for (final MobileInquiryResultsDTO loReturn : mReturn) 
		{
			if (loReturn != null) 
			{
				// Each element gets a fresh child named "return" in the empty namespace, so the
				// output follows list order.
				final SoapObject loSoapObject = new SoapObject("", "return");
				loReturn.saveToSoapObject(loSoapObject);
				aoSoapObject.addSoapObject(loSoapObject);
			}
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

			// The value is cast to SoapObject, so every "return" property must be a nested object;
			// results accumulate onto the current list.
			if ("return".equals(lsPropertyName)) {
				final MobileInquiryResultsDTO loElem = createSoapObject(MobileInquiryResultsDTO.class, (SoapObject)loObject);
				loElem.loadFromSoapObject((SoapObject)loObject);

				mReturn.add(loElem);

				continue;
			}

		}	
	}
}
