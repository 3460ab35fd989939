/*
 * Template identifier; its no-argument constructor and both SOAP methods only pass through to
 * EntityId, adding no fields of their own.
 */
package su.nornetia.meeting.soap.conference.dto;

import org.ksoap2.serialization.SoapObject;

public class ConferenceTemplateId extends EntityId
{
    public ConferenceTemplateId()
    {
    }

    public void saveToSoapObject(SoapObject soapObject)
    {
        super.saveToSoapObject(soapObject);
    }

    public void loadFromSoapObject(SoapObject soapObject)
    {
        super.loadFromSoapObject(soapObject);
    }
}
