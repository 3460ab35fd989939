/*
 * Reply to a contact search that holds a single MobileContactSearchResultDTO under the element
 * "return". Saving nests the result as a child after the superclass's data. Loading finds that
 * child by name and rebuilds the result from it, leaving mReturn unchanged when the reply has no
 * such element.
 */
package su.nornetia.meeting.soap.contact.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class FindContactsResponse extends ComplexSoapObject
{

	public MobileContactSearchResultDTO mReturn;

	public FindContactsResponse() { }

	public FindContactsResponse(MobileContactSearchResultDTO result)
	{
		this.mReturn = result;
	}

	@Override
	public void saveToSoapObject(SoapObject so)
	{
		super.saveToSoapObject(so);

		if (this.mReturn != null)
		{
			SoapObject child = new SoapObject("", "return");
			MobileContactSearchResultDTO entity = this.mReturn;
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

			if ("return".equals(name))
			{
				// The value is cast to SoapObject, so "return" must arrive as a nested object.
				MobileContactSearchResultDTO entity = createSoapObject(MobileContactSearchResultDTO.class, (SoapObject) value);
				entity.loadFromSoapObject((SoapObject) value);
				this.mReturn = entity;
			}
		}
	}

}
