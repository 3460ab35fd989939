/*
 * Request that carries a single ticket id, set through the constructor or the public field. Saving
 * adds a ticketId text property after whatever the base class writes, and only when the id is set.
 * Loading scans the properties of a received object for ticketId and copies its text back.
 */
package su.nornetia.meeting.soap.login.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class GetConferenceSessionInfo extends ComplexSoapObject 
{
//******************************************************************************** 
//* Свойства класса                                                              * 
//********************************************************************************
	public String mTicketId = null;

//******************************************************************************** 
//* Конструкторы класса                                                          * 
//********************************************************************************
// создаёт новый экземпляр класса
	public GetConferenceSessionInfo()
		{
		super();
		}

// создаёт новый экземпляр класса 
	public GetConferenceSessionInfo(String value)
		{
		super();
		mTicketId = value;
		}

//******************************************************************************** 
//* Реализация ComplexSoapObject                                                 * 
//********************************************************************************
	@Override
	public void saveToSoapObject(SoapObject soapObject) 
		{
		super.saveToSoapObject(soapObject);
		// A null ticket id leaves the property out entirely instead of sending an empty value.
		if (mTicketId != null) soapObject.addProperty("ticketId", mTicketId);
		}

	@Override
	public void loadFromSoapObject(SoapObject soapObject) 
		{
		super.loadFromSoapObject(soapObject);
		PropertyInfo info = new PropertyInfo();
		for (int i = 0, count = soapObject.getPropertyCount(); i < count; i++)
			{
			soapObject.getPropertyInfo(i, info);
			Object value = info.getValue();
			String key = info.name;
			// Unnamed properties are matched by the element name of a nested SoapObject, and plain
			// unnamed values are skipped.
			if (key == null && value instanceof SoapObject) key = ((SoapObject)value).getName();
			if ("ticketId".equals(key)) 
				{
				// A nested element gives an empty ticket id, and if ticketId repeats, the last
				// occurrence is kept.
				if (!(value instanceof SoapObject)) mTicketId = String.valueOf(value.toString());
				else mTicketId = "";
				}
			}
		}
	}
