/*
 * Request that names a conference session and an index window. These travel as a nested
 * "conferenceSessionId" object plus "startIndex" and "endIndex" scalars. Saving writes them in
 * that order after the base class and skips nulls. Loading walks all incoming properties and
 * matches each by name, so input order does not matter.
 */
package su.nornetia.meeting.soap.inquiry.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class FindInquiryListForConferenceRecord extends ComplexSoapObject
{
	public ConferenceSessionId mConferenceSessionId;
	public Integer mEndIndex;
	public Integer mStartIndex;
	
	public FindInquiryListForConferenceRecord()
	{
		
	}

	/**
	 * Takes start before end, although the fields are declared end first.
	 */
	public FindInquiryListForConferenceRecord(
			final ConferenceSessionId anConferenceSessionId,
			final Integer anStartIndex, final Integer anEndIndex) {
		super();
		this.mConferenceSessionId = anConferenceSessionId;
		this.mStartIndex = anStartIndex;
		this.mEndIndex = anEndIndex;
	}

	@Override
	public void saveToSoapObject(SoapObject aoSoapObject) 
	{
		super.saveToSoapObject(aoSoapObject);
		
		if (mConferenceSessionId != null) 
		{
			final SoapObject loSoapObject = new SoapObject("", "conferenceSessionId");
			mConferenceSessionId.saveToSoapObject(loSoapObject);
			aoSoapObject.addSoapObject(loSoapObject);
		}
		
		if (mStartIndex != null) 
		{
			aoSoapObject.addProperty("startIndex", mStartIndex);
		}
		
		if (mEndIndex != null) 
		{
			aoSoapObject.addProperty("endIndex", mEndIndex);
		}
		
	}

	@Override
	public void loadFromSoapObject(SoapObject aoSoapObject) 
	{
		super.loadFromSoapObject(aoSoapObject);
		
		// One PropertyInfo is reused, and getPropertyInfo refills it on each pass.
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

			if ("conferenceSessionId".equals(lsPropertyName)) {
				final ConferenceSessionId loConferenceSessionId = createSoapObject(ConferenceSessionId.class, (SoapObject)loObject);
				loConferenceSessionId.loadFromSoapObject((SoapObject)loObject);

				mConferenceSessionId = loConferenceSessionId;

				continue;
			}
			
			if ("startIndex".equals(lsPropertyName)) {
				// Text that is not a valid int falls back to 0, e.g. "7" gives 7 but "abc" or ""
				// gives 0. A null value would throw NullPointerException from toString, which is
				// not caught.
				try 
				{
					mStartIndex = Integer.parseInt(loObject.toString());
				}
				catch(final NumberFormatException loException)
				{
					mStartIndex = 0;
				}

				continue;
			}
			
			if ("endIndex".equals(lsPropertyName)) {
				try 
				{
					// Same parsing and 0 fallback as startIndex.
					mEndIndex = Integer.parseInt(loObject.toString());
				}
				catch(final NumberFormatException loException)
				{
					mEndIndex = 0;
				}

				continue;
			}
		}
	}
}
