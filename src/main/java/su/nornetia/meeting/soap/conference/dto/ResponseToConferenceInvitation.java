/*
 * Converts an invitation response between its two public fields and a ksoap2 SoapObject, using the
 * wire names arg0 and arg1. The conference id travels as a nested arg0 element and the response
 * type as the saveToString text in arg1. Loading rebuilds both fields from those same names.
 */
package su.nornetia.meeting.soap.conference.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

/**
 * Response to an invitation to a conference: the conference id and the response type, as
 * ResponseToConferenceSessionInvitation does for a session.
 */
public class ResponseToConferenceInvitation extends ComplexSoapObject {
	public ConferenceId mArg0;
	public InviteResponseType mArg1;

	public ResponseToConferenceInvitation() {
	}

	@Override
	public void saveToSoapObject(SoapObject soapObject) {
		super.saveToSoapObject(soapObject);
		// A null field is left out, so loading such an element leaves the matching field null.
		if (mArg0 != null) {
			SoapObject arg0 = new SoapObject("", "arg0");
			mArg0.saveToSoapObject(arg0);
			soapObject.addSoapObject(arg0);
		}
		if (mArg1 != null) {
			soapObject.addProperty("arg1", mArg1.saveToString());
		}
	}

	@Override
	public void loadFromSoapObject(SoapObject soapObject) {
		super.loadFromSoapObject(soapObject);
		PropertyInfo pi = new PropertyInfo();
		for (int i = 0; i < soapObject.getPropertyCount(); i++) {
			soapObject.getPropertyInfo(i, pi);
			Object obj = pi.getValue();
			String name = pi.name;
			if (name == null && obj instanceof SoapObject) {
				name = ((SoapObject) obj).getName();
			}
			if ("arg0".equals(name)) {
				// arg0 must arrive as a complex element for this cast. A repeated arg0 replaces
				// the earlier one.
				ConferenceId arg0 = createSoapObject(ConferenceId.class, (SoapObject) obj);
				arg0.loadFromSoapObject((SoapObject) obj);
				mArg0 = arg0;
			}
			if ("arg1".equals(name)) {
				InviteResponseType arg1 = new InviteResponseType();
				arg1.loadFromString(obj.toString());
				mArg1 = arg1;
			}
		}
	}
}
