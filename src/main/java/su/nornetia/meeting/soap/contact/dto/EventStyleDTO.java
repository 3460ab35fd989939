/*
 * Describes an event's look: two logo references as nested resource objects, a flag for showing an
 * info block, and that block's content. saveToSoapObject writes each non-null field under a fixed
 * element name after the superclass's data. loadFromSoapObject walks every incoming property and
 * matches the same names, rebuilding the logos through ResourceId and parsing the flag and the
 * text. Fields absent from the message keep their current values.
 */
package su.nornetia.meeting.soap.contact.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class EventStyleDTO extends IvcsDTO
{

	public ResourceId mEventLogo;
	public ResourceId mFrameLogo;
	public Boolean mUseInfoBlock;
	public String mInfoBlockContent;

	public EventStyleDTO() { }

	public EventStyleDTO(ResourceId eventLogo, ResourceId frameLogo, Boolean useInfoBlock, String infoBlockContent)
	{
		this.mEventLogo = eventLogo;
		this.mFrameLogo = frameLogo;
		this.mUseInfoBlock = useInfoBlock;
		this.mInfoBlockContent = infoBlockContent;
	}

	@Override
	public void saveToSoapObject(SoapObject so)
	{
		super.saveToSoapObject(so);

		// Each logo gets its own named child element, so the two can be told apart when they are
		// loaded.
		if (this.mEventLogo != null)
		{
			SoapObject child = new SoapObject("", "eventLogo");
			ResourceId entity = this.mEventLogo;
			entity.saveToSoapObject(child);
			so.addSoapObject(child);
		}
		if (this.mFrameLogo != null)
		{
			SoapObject child = new SoapObject("", "frameLogo");
			ResourceId entity = this.mFrameLogo;
			entity.saveToSoapObject(child);
			so.addSoapObject(child);
		}

		if (this.mUseInfoBlock != null)
		{
			so.addProperty("useInfoBlock", this.mUseInfoBlock);
		}

		if (this.mInfoBlockContent != null)
		{
			so.addProperty("infoBlockContent", this.mInfoBlockContent);
		}
	}

	@Override
	public void loadFromSoapObject(SoapObject so)
	{
		super.loadFromSoapObject(so);

		PropertyInfo pi = new PropertyInfo();
		int propsCnt = so.getPropertyCount();
		for (int i = 0; i < propsCnt; ++i)
		{
			so.getPropertyInfo(i, pi);
			Object value = pi.getValue();
			String name = pi.getName();

			if (name == null && value instanceof SoapObject) name = ((SoapObject) value).getName();

			if ("eventLogo".equals(name))
			{
				ResourceId entity = createSoapObject(ResourceId.class, (SoapObject) value);
				entity.loadFromSoapObject((SoapObject) value);
				this.mEventLogo = entity;
			}
			if ("frameLogo".equals(name))
			{
				ResourceId entity = createSoapObject(ResourceId.class, (SoapObject) value);
				entity.loadFromSoapObject((SoapObject) value);
				this.mFrameLogo = entity;
			}
			if ("useInfoBlock".equals(name))
			{
				try
				{
					// Only "true" in any letter case gives true; any other text, for example
					// "yes", gives false.
					this.mUseInfoBlock = Boolean.parseBoolean(value.toString());
				}
				catch (NumberFormatException e)
				{
					this.mUseInfoBlock = false;
				}
			}
			if ("infoBlockContent".equals(name))
			{
				// Content that arrives as a nested object gives an empty string instead of its
				// text.
				this.mInfoBlockContent = (!(value instanceof SoapObject)) ?
					String.valueOf(value.toString()) :
					"";
			}
		}
	}

}
