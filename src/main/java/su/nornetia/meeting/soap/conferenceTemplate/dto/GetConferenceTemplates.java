/*
 * Builds the getConferenceTemplates request body, which has no parameters of its own beyond what
 * ComplexSoapObject writes.
 */
package su.nornetia.meeting.soap.conferenceTemplate.dto;

import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class GetConferenceTemplates extends ComplexSoapObject
{
    public GetConferenceTemplates()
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
