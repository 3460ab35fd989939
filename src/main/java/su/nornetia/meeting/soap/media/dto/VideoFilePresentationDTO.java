/*
 * Carries a video file presentation's properties between the object and a ksoap2 SoapObject, on
 * top of what PresentationDTO already handles. Saving writes the parent's properties, then each
 * non-null field, with the file-system node id nested as its own element. Loading reads the
 * parent's part, then matches each incoming property by name to a field.
 */
package su.nornetia.meeting.soap.media.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/*
VideoFilePresentationDTO
Video file presentation.
	Extends: PresentationDTO
*/

public class VideoFilePresentationDTO extends PresentationDTO {

	/**
	 * A field left null is omitted on save; on load, a missing element leaves the field unchanged.
	 */
	public String mSubscribeURI;
	public String mFileName;
	public ResourceIdElement mFsNodeId;
	public Double mStartPosition;
	public String mStartDate;
	public Double mDuration;

	// C'tor
	public VideoFilePresentationDTO()
	{
		super();
	}

	// Save object to SoapObject
	public void saveToSoapObject(SoapObject soapObj)
	{
		super.saveToSoapObject(soapObj);
		
		if (mSubscribeURI != null)
		{
			soapObj.addProperty("subscribeURI", mSubscribeURI);
		}
		if (mFileName != null)
		{
			soapObj.addProperty("fileName", mFileName);
		}
		if (mFsNodeId != null)
		{
			// fsNodeId becomes a child element in an empty namespace, filled by ResourceIdElement
			// itself.
			SoapObject soapObjTmp = new SoapObject("", "fsNodeId");
			mFsNodeId.saveToSoapObject(soapObjTmp);
			soapObj.addSoapObject(soapObjTmp);
		}
		if (mStartPosition != null)
		{
			soapObj.addProperty("startPosition", mStartPosition);
		}
		if (mStartDate != null)
		{
			soapObj.addProperty("startDate", mStartDate);
		}
		if (mDuration != null)
		{
			soapObj.addProperty("duration", mDuration);
		}
		
	}

	// Load object from SoapObject
	public void loadFromSoapObject(SoapObject soapObj)
	{
		super.loadFromSoapObject(soapObj);
		
	    PropertyInfo info = new PropertyInfo();
		int count = soapObj.getPropertyCount();
	    for (int i = 0; i < count; ++i)
	    {
	    	soapObj.getPropertyInfo(i,  info);
	    	Object value = info.getValue();
	    	// An unnamed property falls back to the nested object's element name; an unnamed plain
	    	// value yields null and is ignored.
	    	String name = info.getName() != null ? info.getName() : (value instanceof SoapObject ? ((SoapObject)value).getName() : null);

	    	if ("subscribeURI".equals(name))
	    	{
    			mSubscribeURI = !(value instanceof SoapObject) ? String.valueOf(value.toString())  : "";
	    	}
	    	if ("fileName".equals(name))
	    	{
    			mFileName = !(value instanceof SoapObject) ? String.valueOf(value.toString())  : "";
	    	}
	    	if ("fsNodeId".equals(name))
	    	{
	    		ResourceIdElement soapObjTmp = createSoapObject(ResourceIdElement.class, (SoapObject) value);
	    		soapObjTmp.loadFromSoapObject((SoapObject) value);
	    		mFsNodeId = soapObjTmp;
	    	}
	    	if ("startPosition".equals(name))
	    	{
				try {
					// Unparseable text becomes 0.0. Double.parseDouble accepts forms such as "12",
					// "12.5" and "1e3", the last giving 1000.0.
					mStartPosition = Double.parseDouble(value.toString());
				} catch(NumberFormatException e) {
					mStartPosition = 0D;
				}
	    	}
	    	if ("startDate".equals(name))
	    	{
    			// The start date is kept as the raw text received, not parsed into a date; a
    			// nested element gives an empty string.
    			mStartDate = !(value instanceof SoapObject) ? String.valueOf(value.toString())  : "";
	    	}
	    	if ("duration".equals(name))
	    	{
				try {
					mDuration = Double.parseDouble(value.toString());
				} catch(NumberFormatException e) {
					mDuration = 0D;
				}
	    	}

	    }
	}

}
