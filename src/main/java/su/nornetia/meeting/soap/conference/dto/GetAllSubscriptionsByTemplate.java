/*
 * Request body for a SOAP call that takes one optional template, converted to and from a ksoap2
 * SoapObject. Writing defers to the base class first and then places the template's own serialised
 * fields inside a child element named "template". Reading defers to the base class first and then
 * looks among the properties for a "template" entry to rebuild the template. Both methods rely on
 * that one element name staying identical.
 */
package su.nornetia.meeting.soap.conference.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class GetAllSubscriptionsByTemplate extends ComplexSoapObject 
{
//******************************************************************************** 
//* Свойства класса                                                              * 
//********************************************************************************
	public MobileConferenceTemplateDTO mTemplate = null;

//******************************************************************************** 
//* Конструкторы класса                                                          * 
//********************************************************************************
// создаёт новый экземпляр класса
	public GetAllSubscriptionsByTemplate()
		{
		super();
		}

// создаёт новый экземпляр класса 
	public GetAllSubscriptionsByTemplate(MobileConferenceTemplateDTO value)
		{
		super();
		mTemplate = value;
		}

//******************************************************************************** 
//* Реализация ComplexSoapObject                                                 * 
//********************************************************************************
	@Override
	public void saveToSoapObject(SoapObject soapObject) 
		{
		super.saveToSoapObject(soapObject);
		if (mTemplate != null)
			{
			// The empty namespace and the name "template" are what the load loop below matches on.
			SoapObject child = new SoapObject("", "template");
			mTemplate.saveToSoapObject(child);
			soapObject.addSoapObject(child);
			}
		}

	@Override
	public void loadFromSoapObject(SoapObject soapObject) 
		{
		super.loadFromSoapObject(soapObject);
		PropertyInfo info = new PropertyInfo();
		// The PropertyInfo is reused and overwritten on every pass, so values from earlier
		// properties are not carried forward.
		for (int i = 0, count = soapObject.getPropertyCount(); i < count; i++)
			{
			soapObject.getPropertyInfo(i, info);
			Object value = info.getValue();
			String key = info.name;
			// If the property has no name, the nested object's element name stands in for it,
			// which is how a child added with addSoapObject is recognised.
			if (key == null && value instanceof SoapObject) key = ((SoapObject)value).getName();
			if ("template".equals(key)) 
				{
				// This cast needs the value to be a SoapObject. Repeated "template" elements
				// replace one another, leaving the last one.
				MobileConferenceTemplateDTO item = super.createSoapObject(MobileConferenceTemplateDTO.class, (SoapObject)value);
				item.loadFromSoapObject((SoapObject)value);
				mTemplate = item;
				}
			}
		}
	}
