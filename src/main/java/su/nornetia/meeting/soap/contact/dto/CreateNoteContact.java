/*
 * Request wrapper that carries one MobileContactDTO as a nested "contact" element. Saving builds a
 * child SoapObject, lets the contact fill it and attaches it. Loading finds that child by name and
 * rebuilds the contact from it.
 */
package su.nornetia.meeting.soap.contact.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class CreateNoteContact extends ComplexSoapObject
{

	public MobileContactDTO mContact;

	public CreateNoteContact() { }

	public CreateNoteContact(MobileContactDTO contact)
	{
		this.mContact = contact;
	}

	@Override
	public void saveToSoapObject(SoapObject so)
	{
		super.saveToSoapObject(so);

		if (this.mContact != null)
		{
			// The child is created with an empty namespace and the element name that
			// loadFromSoapObject looks for.
			SoapObject child = new SoapObject("", "contact");
			MobileContactDTO entity = this.mContact;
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
				// The value is cast to SoapObject, so a "contact" property must be a nested
				// object.
				MobileContactDTO entity = createSoapObject(MobileContactDTO.class, (SoapObject) value);
				entity.loadFromSoapObject((SoapObject) value);
				this.mContact = entity;
			}
		}
	}

}
