/*
 * Contact search request made of a free-text query, the directories to search, a result limit and
 * the contacts already invited. Saving writes the query, one "directories" child per non-null
 * directory, the limit, and then one "alreadyInvited" child per non-null invited contact. Loading
 * scans every incoming property, rebuilds each repeated child and appends it to the matching list.
 */
package su.nornetia.meeting.soap.contact.dto;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class FindContacts extends ComplexSoapObject
{

	public String mQuery;
	/**
	 * The lists start empty, so a default-constructed request can be loaded or saved without
	 * setting them. The second constructor replaces them with whatever it is given.
	 */
	public List<ContactDirectoryDTO> mDirectories = new ArrayList<ContactDirectoryDTO>();
	public Integer mLimit;
	public List<MobileContactDTO> mAlreadyInvited = new ArrayList<MobileContactDTO>();

	public FindContacts() { }

	public FindContacts(String query, List<ContactDirectoryDTO> directories, Integer limit, List<MobileContactDTO> alreadyInvited)
	{
		this.mQuery = query;
		this.mDirectories = directories;
		this.mLimit = limit;
		this.mAlreadyInvited = alreadyInvited;
	}

	@Override
	public void saveToSoapObject(SoapObject so)
	{
		super.saveToSoapObject(so);

		if (this.mQuery != null)
		{
			so.addProperty("query", this.mQuery);
		}

		// The list is sent as repeated elements with the same name. Null entries are skipped, so a
		// list of three entries with one null sends two.
		for (ContactDirectoryDTO entry : this.mDirectories)
		{
			if (entry != null)
			{
				SoapObject child = new SoapObject("", "directories");
				ContactDirectoryDTO entity = entry;
				entity.saveToSoapObject(child);
				so.addSoapObject(child);
			}
		}

		if (this.mLimit != null)
		{
			so.addProperty("limit", this.mLimit);
		}

		for (MobileContactDTO entry : this.mAlreadyInvited)
		{
			if (entry != null)
			{
				SoapObject child = new SoapObject("", "alreadyInvited");
				MobileContactDTO entity = entry;
				entity.saveToSoapObject(child);
				so.addSoapObject(child);
			}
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
				this.mQuery = (!(value instanceof SoapObject)) ?
					String.valueOf(value.toString()) :
					"";
			}
			if ("directories".equals(name))
			{
				ContactDirectoryDTO entry = createSoapObject(ContactDirectoryDTO.class, (SoapObject) value);
				entry.loadFromSoapObject((SoapObject) value);
				// Entries are appended to whatever the list already holds, so loading into a
				// filled request keeps the old entries.
				this.mDirectories.add(entry);
			}
			if ("limit".equals(name))
			{
				try
				{
					this.mLimit = Integer.parseInt(value.toString());
				}
				catch (NumberFormatException e)
				{
					// Text that is not an integer, such as "ten", sets the limit to 0.
					this.mLimit = 0;
				}
			}
			if ("alreadyInvited".equals(name))
			{
				MobileContactDTO entry = createSoapObject(MobileContactDTO.class, (SoapObject) value);
				entry.loadFromSoapObject((SoapObject) value);
				this.mAlreadyInvited.add(entry);
			}
		}
	}

}
