/*
 * Empty reply: both directions only delegate to the superclass, so the message carries no fields
 * of its own.
 */
package su.nornetia.meeting.soap.contact.dto;

import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class CreateNoteContactResponse extends ComplexSoapObject
{

	@Override
	public void saveToSoapObject(SoapObject so)
	{
		super.saveToSoapObject(so);
	}

	@Override
	public void loadFromSoapObject(SoapObject so)
	{
		super.loadFromSoapObject(so);
	}

}
