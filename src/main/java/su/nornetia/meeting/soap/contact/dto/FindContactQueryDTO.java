/*
 * Search criteria made of an email and a phone. Each is written as a plain property only when it
 * is set, and is read back by name from the incoming object. Either one may be left null, in which
 * case it is simply absent from the message.
 */
package su.nornetia.meeting.soap.contact.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class FindContactQueryDTO extends IvcsDTO
{

	public String mEmail;
	public String mPhone;

	public FindContactQueryDTO() { }

	public FindContactQueryDTO(String email, String phone)
	{
		this.mEmail = email;
		this.mPhone = phone;
	}

	@Override
	public void saveToSoapObject(SoapObject so)
	{
		super.saveToSoapObject(so);

		if (this.mEmail != null)
		{
			so.addProperty("email", this.mEmail);
		}

		if (this.mPhone != null)
		{
			so.addProperty("phone", this.mPhone);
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

			if ("email".equals(name))
			{
				// A nested object under "email" or "phone" yields an empty string, and a repeated
				// name keeps the last value.
				this.mEmail = (!(value instanceof SoapObject)) ?
					String.valueOf(value.toString()) :
					"";
			}
			if ("phone".equals(name))
			{
				this.mPhone = (!(value instanceof SoapObject)) ?
					String.valueOf(value.toString()) :
					"";
			}
		}
	}

}
