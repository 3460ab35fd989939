/*
 * Extends the plain find-contact result with a full ContactDTO under "contact". The superclass
 * saves and loads the profile and flags first, and then this class adds or picks out only the
 * contact element. As a result, the same incoming object is scanned once at each level.
 */
package su.nornetia.meeting.soap.contact.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class FindContactAndNoteResultDTO extends FindContactResultDTO
{

	public ContactDTO mContact;

	public FindContactAndNoteResultDTO() { }

	public FindContactAndNoteResultDTO(ContactDTO contact)
	{
		this.mContact = contact;
	}

	@Override
	public void saveToSoapObject(SoapObject so)
	{
		super.saveToSoapObject(so);

		if (this.mContact != null)
		{
			SoapObject child = new SoapObject("", "contact");
			ContactDTO entity = this.mContact;
			entity.saveToSoapObject(child);
			so.addSoapObject(child);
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

			if ("contact".equals(name))
			{
				// All other properties were already handled by the superclass load and are ignored
				// here.
				ContactDTO entity = createSoapObject(ContactDTO.class, (SoapObject) value);
				entity.loadFromSoapObject((SoapObject) value);
				this.mContact = entity;
			}
		}
	}

}
