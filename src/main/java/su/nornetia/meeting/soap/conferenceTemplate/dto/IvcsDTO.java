/*
 * Serves as a SOAP data type with no fields of its own; saving and loading defer entirely to
 * ComplexSoapObject.
 */
package su.nornetia.meeting.soap.conferenceTemplate.dto;

import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class IvcsDTO extends ComplexSoapObject
{
    public IvcsDTO()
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
