/*
 * Request body that names one conference session by its identifier object, converted to and from a
 * ksoap2 SoapObject. saveToSoapObject writes the base class's data, then nests the identifier
 * under a child element called "conferenceSessionId". loadFromSoapObject reads the base data, then
 * searches the properties for that same name and rebuilds a ConferenceSessionId from the matching
 * node. The element name must stay the same on both sides for data to survive a round trip.
 */
package su.nornetia.meeting.soap.conference.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

@SuppressWarnings("unused")
public class GetConferencePollList extends ComplexSoapObject 
{
//******************************************************************************** 
//* Свойства класса                                                              * 
//********************************************************************************
	public ConferenceSessionId mConferenceSessionId = null;

//******************************************************************************** 
//* Конструкторы класса                                                          * 
//********************************************************************************
// создаёт новый экземпляр класса
	public GetConferencePollList()
		{
		super();
		}

// создаёт новый экземпляр класса 
	public GetConferencePollList(ConferenceSessionId value)
		{
		super();
		mConferenceSessionId = value;
		}

//******************************************************************************** 
//* Реализация ComplexSoapObject                                                 * 
//********************************************************************************
	@Override
	public void saveToSoapObject(SoapObject soapObject) 
		{
		super.saveToSoapObject(soapObject);
		if (mConferenceSessionId != null)
			{
			// An empty namespace plus the exact name the load loop compares against.
			SoapObject child = new SoapObject("", "conferenceSessionId");
			mConferenceSessionId.saveToSoapObject(child);
			soapObject.addSoapObject(child);
			}
		}

	@Override
	public void loadFromSoapObject(SoapObject soapObject) 
		{
		super.loadFromSoapObject(soapObject);
		PropertyInfo info = new PropertyInfo();
		// A single PropertyInfo is overwritten for each index, so each pass sees only the current
		// property.
		for (int i = 0, count = soapObject.getPropertyCount(); i < count; i++)
			{
			soapObject.getPropertyInfo(i, info);
			Object value = info.getValue();
			String key = info.name;
			// For an unnamed property, the nested SoapObject's own name is used instead, which is
			// how a child added with addSoapObject is recognised.
			if (key == null && value instanceof SoapObject) key = ((SoapObject)value).getName();
			if ("conferenceSessionId".equals(key)) 
				{
				// The cast needs the value to be a SoapObject. If the element appears more than
				// once, the last occurrence is the one kept.
				ConferenceSessionId item = super.createSoapObject(ConferenceSessionId.class, (SoapObject)value);
				item.loadFromSoapObject((SoapObject)value);
				mConferenceSessionId = item;
				}
			}
		}
	}
