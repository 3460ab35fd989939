/*
 * Request body that identifies a session with a PlannedConferenceSessionId, mapped to and from a
 * ksoap2 SoapObject. saveToSoapObject writes the base class's data and then nests the identifier
 * in a child element called "sessionId". loadFromSoapObject reads the base class's data and then
 * rebuilds a PlannedConferenceSessionId from the "sessionId" property. The element name is the
 * same one GetConferenceSessionInfoById uses, but the identifier type nested under it differs.
 */
package su.nornetia.meeting.soap.conference.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class GetConferenceSessionInfoById2 extends ComplexSoapObject 
{
//******************************************************************************** 
//* Свойства класса                                                              * 
//********************************************************************************
	public PlannedConferenceSessionId mSessionId = null;

//******************************************************************************** 
//* Конструкторы класса                                                          * 
//********************************************************************************
// создаёт новый экземпляр класса
	public GetConferenceSessionInfoById2()
		{
		super();
		}

// создаёт новый экземпляр класса 
	public GetConferenceSessionInfoById2(PlannedConferenceSessionId value)
		{
		super();
		mSessionId = value;
		}

//******************************************************************************** 
//* Реализация ComplexSoapObject                                                 * 
//********************************************************************************
	@Override
	public void saveToSoapObject(SoapObject soapObject) 
		{
		super.saveToSoapObject(soapObject);
		if (mSessionId != null)
			{
			// The loader below recognises the child only by this name, so the two must stay in
			// step.
			SoapObject child = new SoapObject("", "sessionId");
			mSessionId.saveToSoapObject(child);
			soapObject.addSoapObject(child);
			}
		}

	@Override
	public void loadFromSoapObject(SoapObject soapObject) 
		{
		super.loadFromSoapObject(soapObject);
		PropertyInfo info = new PropertyInfo();
		// One PropertyInfo serves every index and is overwritten each time, so nothing from an
		// earlier property carries forward.
		for (int i = 0, count = soapObject.getPropertyCount(); i < count; i++)
			{
			soapObject.getPropertyInfo(i, info);
			Object value = info.getValue();
			String key = info.name;
			// When the property is unnamed, the nested SoapObject's element name is used in its
			// place, which is how a child added with addSoapObject is found.
			if (key == null && value instanceof SoapObject) key = ((SoapObject)value).getName();
			if ("sessionId".equals(key)) 
				{
				// The value must be a SoapObject for this cast. Several "sessionId" elements leave
				// only the last one in mSessionId.
				PlannedConferenceSessionId item = super.createSoapObject(PlannedConferenceSessionId.class, (SoapObject)value);
				item.loadFromSoapObject((SoapObject)value);
				mSessionId = item;
				}
			}
		}
	}
