/*
 * One match from a contact search: the found profile as a nested element plus two boolean flags.
 * Saving writes the superclass's data, then the profile child and the flags, skipping nulls.
 * Loading scans all properties and fills the fields whose names match. FindContactAndNoteResultDTO
 * builds on this class, so changing the element names here changes its messages too.
 */
package su.nornetia.meeting.soap.contact.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class FindContactResultDTO extends IvcsDTO
{

	public ProfileDTO mProfile;
	public Boolean mInContactList;
	public Boolean mIsSendedNotification;

	public FindContactResultDTO() { }

	public FindContactResultDTO(ProfileDTO profile, Boolean inContactList, Boolean isSendedNotification)
	{
		this.mProfile = profile;
		this.mInContactList = inContactList;
		this.mIsSendedNotification = isSendedNotification;
	}

	@Override
	public void saveToSoapObject(SoapObject so)
	{
		super.saveToSoapObject(so);

		if (this.mProfile != null)
		{
			SoapObject child = new SoapObject("", "profile");
			ProfileDTO entity = this.mProfile;
			entity.saveToSoapObject(child);
			so.addSoapObject(child);
		}

		// A null flag is left out entirely, so a reader cannot tell it apart from a flag that was
		// never sent.
		if (this.mInContactList != null)
		{
			so.addProperty("inContactList", this.mInContactList);
		}

		if (this.mIsSendedNotification != null)
		{
			so.addProperty("isSendedNotification", this.mIsSendedNotification);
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

			if ("profile".equals(name))
			{
				ProfileDTO entity = createSoapObject(ProfileDTO.class, (SoapObject) value);
				entity.loadFromSoapObject((SoapObject) value);
				this.mProfile = entity;
			}
			if ("inContactList".equals(name))
			{
				try
				{
					// Only "true" in any letter case gives true; other text, such as "1", gives
					// false.
					this.mInContactList = Boolean.parseBoolean(value.toString());
				}
				catch (NumberFormatException e)
				{
					this.mInContactList = false;
				}
			}
			if ("isSendedNotification".equals(name))
			{
				try
				{
					// Parsed the same way as the flag above, and each flag is read independently
					// of its position in the message.
					this.mIsSendedNotification = Boolean.parseBoolean(value.toString());
				}
				catch (NumberFormatException e)
				{
					this.mIsSendedNotification = false;
				}
			}
		}
	}

}
