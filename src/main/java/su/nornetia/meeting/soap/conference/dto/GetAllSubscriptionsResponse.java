/*
 * Response body carrying a list of subscriptions as repeated "return" children of a ksoap2
 * SoapObject. On save, the base class writes first and then each non-null entry becomes one child,
 * in list order. On load, the base class reads first and then each "return" property becomes a
 * SubscriptionDTO appended to the list. The constructor keeps the supplied list object itself.
 */
package su.nornetia.meeting.soap.conference.dto;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

@SuppressWarnings("unused")
public class GetAllSubscriptionsResponse extends ComplexSoapObject 
{
//******************************************************************************** 
//* Свойства класса                                                              * 
//********************************************************************************
	public List<SubscriptionDTO> mReturn = new ArrayList<SubscriptionDTO>();

//******************************************************************************** 
//* Конструкторы класса                                                          * 
//********************************************************************************
// создаёт новый экземпляр класса
	public GetAllSubscriptionsResponse()
		{
		super();
		}

// создаёт новый экземпляр класса 
	public GetAllSubscriptionsResponse(List<SubscriptionDTO> value)
		{
		super();
		mReturn = value;
		}

//******************************************************************************** 
//* Реализация ComplexSoapObject                                                 * 
//********************************************************************************
	@Override
	public void saveToSoapObject(SoapObject soapObject) 
		{
		super.saveToSoapObject(soapObject);
		for (SubscriptionDTO item : mReturn)
			{
			// A null entry is dropped from the output, so [null, a] is written as one "return"
			// element.
			if (item != null) 
				{
				SoapObject child = new SoapObject("", "return");
				item.saveToSoapObject(child);
				soapObject.addSoapObject(child);
				}
			}
		}

	@Override
	public void loadFromSoapObject(SoapObject soapObject) 
		{
		super.loadFromSoapObject(soapObject);
		PropertyInfo info = new PropertyInfo();
		// Reading appends without clearing first. An object already holding two items that then
		// loads one "return" child ends with three.
		for (int i = 0, count = soapObject.getPropertyCount(); i < count; i++)
			{
			soapObject.getPropertyInfo(i, info);
			Object value = info.getValue();
			String key = info.name;
			// A property without a name is identified by the nested object's element name, which
			// is how children added by addSoapObject are found.
			if (key == null && value instanceof SoapObject) key = ((SoapObject)value).getName();
			if ("return".equals(key)) 
				{
				// The value must be a SoapObject here. The instance comes from the base class's
				// createSoapObject and is then filled from that node.
				SubscriptionDTO item = super.createSoapObject(SubscriptionDTO.class, (SoapObject)value);
				item.loadFromSoapObject((SoapObject)value);
				mReturn.add(item);
				}
			}
		}
	}
