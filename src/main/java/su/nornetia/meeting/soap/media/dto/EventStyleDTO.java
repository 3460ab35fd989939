/*
 * Carries the logos and information block of an event's style and moves them between its fields
 * and a SoapObject. The two logos travel as nested elements filled by ResourceId, while the flag
 * and the content are plain properties. Fields that are null are left out when saving. Loading
 * lets the parent read first, then checks every property against the four names.
 */
package su.nornetia.meeting.soap.media.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class EventStyleDTO extends IvcsDTO {

	
	public ResourceId mEventLogo;
	
	public ResourceId mFrameLogo;
	
	public Boolean mUseInfoBlock;
	
	public String mInfoBlockContent;
	
	public EventStyleDTO () {
		
	}
	
	/**
	 * Any of the four values may be null, and each null one is skipped when saving.
	 */
	public EventStyleDTO(ResourceId eventLogo,ResourceId frameLogo,Boolean useInfoBlock,String infoBlockContent) {
		
		mEventLogo = eventLogo;
		
		mFrameLogo = frameLogo;
		
		mUseInfoBlock = useInfoBlock;
		
		mInfoBlockContent = infoBlockContent;
		
	}
	@Override
	public void saveToSoapObject(SoapObject soapObject) {
		super.saveToSoapObject(soapObject);
		
        	// Each logo is written into a fresh element named after its field, which is the name
        	// the loader matches on.
        	if (mEventLogo != null) {
	   	 		SoapObject addSoapObject = new SoapObject("", "eventLogo");
    	 		mEventLogo.saveToSoapObject(addSoapObject);
        		soapObject.addSoapObject(addSoapObject);
        	}
        	if (mFrameLogo != null) {
	   	 		SoapObject addSoapObject = new SoapObject("", "frameLogo");
    	 		mFrameLogo.saveToSoapObject(addSoapObject);
        		soapObject.addSoapObject(addSoapObject);
        	}
    	if (mUseInfoBlock != null) {
    		soapObject.addProperty("useInfoBlock", mUseInfoBlock);
    	}
    	if (mInfoBlockContent != null) {
    		soapObject.addProperty("infoBlockContent", mInfoBlockContent);
    	}

	}

	@Override
	public void loadFromSoapObject(SoapObject soapObject) {
		super.loadFromSoapObject(soapObject);
		
		
		PropertyInfo pi = new PropertyInfo();
		Object obj = null;
		int propCount =  soapObject.getPropertyCount();
		for (int i = 0; i<propCount; ++i) {
			soapObject.getPropertyInfo(i, pi);
			obj = pi.getValue();
			String name = pi.name;
			if (name == null && obj instanceof SoapObject) {
				name = ((SoapObject) obj).getName();
			}

			 // The value is cast to SoapObject, so a logo property must arrive as a nested
			 // element.
			 if ("eventLogo".equals(name)) {
	    	      mEventLogo= createSoapObject(ResourceId.class, (SoapObject) obj);
	    	      ((ComplexSoapObject)mEventLogo).loadFromSoapObject((SoapObject)obj);
    	     }
			 if ("frameLogo".equals(name)) {
	    	      mFrameLogo= createSoapObject(ResourceId.class, (SoapObject) obj);
	    	      ((ComplexSoapObject)mFrameLogo).loadFromSoapObject((SoapObject)obj);
    	     }
			if ("useInfoBlock".equals(name)) {
				try {
					// parseBoolean gives true only for "true" in any letter case, so "TRUE" is
					// true while "1" or "yes" is false.
					mUseInfoBlock = Boolean.parseBoolean(obj.toString());
				} catch (NumberFormatException nfe) {
					mUseInfoBlock = false;
				}				
			}
			
			if ("infoBlockContent".equals(name)) {
				// Content that arrives as a nested object is stored as an empty string instead of
				// its text.
				if (obj instanceof SoapObject) {

					mInfoBlockContent = "";

				} else {
					mInfoBlockContent = String.valueOf(obj.toString());
				}
			}
			
		}

	}
}
