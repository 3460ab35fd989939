/*
 * Request wrapper around one FindContactQueryDTO, sent as the nested "query" element. Saving lets
 * the query write its email and phone into a child and attaches that child. Loading finds the
 * child by name and rebuilds the query from it.
 */
package su.nornetia.meeting.soap.contact.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class FindPersonalContactAndNote extends ComplexSoapObject
{

	public FindContactQueryDTO mQuery;

	public FindPersonalContactAndNote() { }

	public FindPersonalContactAndNote(FindContactQueryDTO query)
	{
		this.mQuery = query;
	}

	@Override
	public void saveToSoapObject(SoapObject so)
	{
		super.saveToSoapObject(so);

		// A null query is omitted, so the request then carries only the superclass's data.
		if (this.mQuery != null)
		{
			SoapObject child = new SoapObject("", "query");
			FindContactQueryDTO entity = this.mQuery;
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

			if ("query".equals(name))
			{
				// Here "query" is a nested object, unlike in FindContacts, where a property with
				// the same name is plain text.
				FindContactQueryDTO entity = createSoapObject(FindContactQueryDTO.class, (SoapObject) value);
				entity.loadFromSoapObject((SoapObject) value);
				this.mQuery = entity;
			}
		}
	}

}
