/*
 * Response body holding one full session-information object, carried as a single child element
 * named "return" in a ksoap2 SoapObject. saveToSoapObject writes the base class's data and then
 * nests the object under "return" when one is present. loadFromSoapObject reads the base class's
 * data and then rebuilds a MobileFullConferenceSessionInfoDTO from the "return" property. Unlike
 * the list responses, only one value is kept.
 */
package su.nornetia.meeting.soap.conference.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

@SuppressWarnings("unused")
public class GetConferenceSessionInfoById2Response extends ComplexSoapObject 
{
//******************************************************************************** 
//* Свойства класса                                                              * 
//********************************************************************************
	public MobileFullConferenceSessionInfoDTO mReturn = null;

//******************************************************************************** 
//* Конструкторы класса                                                          * 
//********************************************************************************
// создаёт новый экземпляр класса
	public GetConferenceSessionInfoById2Response()
		{
		super();
		}

// создаёт новый экземпляр класса 
	public GetConferenceSessionInfoById2Response(MobileFullConferenceSessionInfoDTO value)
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
		if (mReturn != null)
			{
			// An empty namespace and the name "return", the exact name loadFromSoapObject compares
			// against.
			SoapObject child = new SoapObject("", "return");
			mReturn.saveToSoapObject(child);
			soapObject.addSoapObject(child);
			}
		}

	@Override
	public void loadFromSoapObject(SoapObject soapObject) 
		{
		super.loadFromSoapObject(soapObject);
		PropertyInfo info = new PropertyInfo();
		// The PropertyInfo is reused, with each index overwriting what the previous one left in
		// it.
		for (int i = 0, count = soapObject.getPropertyCount(); i < count; i++)
			{
			soapObject.getPropertyInfo(i, info);
			Object value = info.getValue();
			String key = info.name;
			// A property with no name of its own is identified by its nested object's element
			// name, which is how children added with addSoapObject are recognised.
			if (key == null && value instanceof SoapObject) key = ((SoapObject)value).getName();
			if ("return".equals(key)) 
				{
				// This cast needs the value to be a SoapObject. Should "return" appear twice, the
				// second replaces the first instead of being collected.
				MobileFullConferenceSessionInfoDTO item = super.createSoapObject(MobileFullConferenceSessionInfoDTO.class, (SoapObject)value);
				item.loadFromSoapObject((SoapObject)value);
				mReturn = item;
				}
			}
		}
	}
