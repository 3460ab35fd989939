/*
 * Carries a single string identifier as an "id" property. It is written only when set and read
 * back by scanning the incoming object's properties for that name.
 */
package su.nornetia.meeting.soap.contact.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class EntityId extends ComplexSoapObject
{

	public String mId;

	public EntityId() { }

	public EntityId(String id)
	{
		this.mId = id;
	}

	@Override
	public void saveToSoapObject(SoapObject so)
	{
		super.saveToSoapObject(so);

		if (this.mId != null)
		{
			so.addProperty("id", this.mId);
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

			if (name == null && (value instanceof SoapObject)) name = ((SoapObject) value).getName();

			if ("id".equals(name))
			{
				// A plain value is kept as text, a missing value stays null, and a nested object
				// gives an empty string. A repeated "id" overwrites the earlier one.
				this.mId = (!(value instanceof SoapObject)) ?
					(value != null ? value.toString() : null) :
					"";
			}
		}
	}

}
