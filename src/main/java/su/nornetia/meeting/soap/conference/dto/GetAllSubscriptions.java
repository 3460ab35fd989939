/*
 * Request body with no fields of its own: both conversion methods only delegate to
 * ComplexSoapObject, so the message carries just what the base class writes and reads.
 */
package su.nornetia.meeting.soap.conference.dto;

import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class GetAllSubscriptions extends ComplexSoapObject 
{
//******************************************************************************** 
//* Реализация ComplexSoapObject                                                 * 
//********************************************************************************
	@Override
	public void saveToSoapObject(SoapObject soapObject) 
		{
		super.saveToSoapObject(soapObject);
		}

	@Override
	public void loadFromSoapObject(SoapObject soapObject) 
		{
		super.loadFromSoapObject(soapObject);
		}
	}
