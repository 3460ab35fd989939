/*
 * Carries an invitation fault reason and a message across SOAP. saveToSoapObject writes each
 * non-null field as a named property after whatever the superclass writes. loadFromSoapObject
 * scans every property of the incoming object and fills the fields whose names match. The reason
 * goes through ContactInvitationFaultReason's string form in both directions.
 */
package su.nornetia.meeting.soap.contact.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class ContactInvitationException extends ComplexSoapObject
{

	public ContactInvitationFaultReason mReason;
	public String mMessage;

	public ContactInvitationException() { }

	public ContactInvitationException(ContactInvitationFaultReason reason, String message)
	{
		this.mReason = reason;
		this.mMessage = message;
	}

	@Override
	public void saveToSoapObject(SoapObject so)
	{
		super.saveToSoapObject(so);

		if (this.mReason != null)
		{
			String string = this.mReason.saveToString();
			so.addProperty("reason", string);
		}

		if (this.mMessage != null)
		{
			so.addProperty("message", this.mMessage);
		}
	}

	@Override
	public void loadFromSoapObject(SoapObject so)
	{
		super.loadFromSoapObject(so);

		PropertyInfo pi = new PropertyInfo();
		int propsCnt = so.getPropertyCount();
		for (int i = 0; i < propsCnt; ++i)
		{
			so.getPropertyInfo(i, pi);
			Object value = pi.getValue();
			String name = pi.getName();

			// An unnamed nested object is matched by its own element name instead.
			if (name == null && (value instanceof SoapObject)) name = ((SoapObject) value).getName();

			if ("reason".equals(name))
			{
				ContactInvitationFaultReason entity = new ContactInvitationFaultReason();
				entity.loadFromString(value.toString());
				this.mReason = entity;
			}
			if ("message".equals(name))
			{
				// A nested object in place of plain text leaves the message empty rather than
				// holding that object's text.
				this.mMessage = (!(value instanceof SoapObject)) ?
					String.valueOf(value.toString()) :
					"";
			}
		}
	}

}
