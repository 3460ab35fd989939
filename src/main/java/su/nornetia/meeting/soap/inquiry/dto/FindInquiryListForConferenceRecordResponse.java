/*
 * Holds a list of MobileInquiryResultsDTO results, each sent as its own repeated "return" child
 * element. Saving writes one child per non-null element in list order. Loading appends one element
 * for each incoming "return" property.
 */
package su.nornetia.meeting.soap.inquiry.dto;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class FindInquiryListForConferenceRecordResponse extends ComplexSoapObject
{

	/**
	 * Starts as an empty list so loading can append without a null check. The list constructor
	 * replaces it, and saving needs it to be non-null.
	 */
	public List<MobileInquiryResultsDTO> mReturn = new ArrayList<>();
	
	public FindInquiryListForConferenceRecordResponse()
	{
	}
	public FindInquiryListForConferenceRecordResponse(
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
			// Null entries are skipped, so a list of three with one null saves as two "return"
			// children.
			if (loReturn != null) 
			{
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

			if ("return".equals(lsPropertyName)) {
				final MobileInquiryResultsDTO loElem = createSoapObject(MobileInquiryResultsDTO.class, (SoapObject)loObject);
				loElem.loadFromSoapObject((SoapObject)loObject);

				// Appends rather than replaces, so loading twice into the same instance keeps the
				// earlier entries as well.
				mReturn.add(loElem);

				continue;
			}

		}	
	}
}
