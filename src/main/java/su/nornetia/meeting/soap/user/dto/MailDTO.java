/*
 * Holds a message for support and maps it to and from a SOAP element. Each non-null text field
 * becomes one plain child, and each attachment becomes its own repeated "attachments" child in
 * list order. Loading matches children by name: text fields take the last value seen, and
 * attachments are appended to the list.
 */
package su.nornetia.meeting.soap.user.dto;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * Mail to the support: subject, text, sender address, context of the client and attachments.
 */
public class MailDTO extends IvcsDTO {
	public String mSubject;
	public String mMessage;
	public String mFrom;
	public String mContext;
	/**
	 * Starts empty; loading appends without clearing, so loading twice repeats each attachment.
	 */
	public List<String> mAttachments = new ArrayList<String>();

	public MailDTO() {
	}

	public MailDTO(String aSubject, String aMessage, String aFrom, String aContext, List<String> aAttachments) {
		mSubject = aSubject;
		mMessage = aMessage;
		mFrom = aFrom;
		mContext = aContext;
		// The given list itself becomes the field, not a copy, so changes the caller later makes
		// to it show up in what is saved.
		mAttachments = aAttachments;
	}

	@Override
	public void saveToSoapObject(SoapObject soapObject) {
		super.saveToSoapObject(soapObject);
		if (mSubject != null) {
			soapObject.addProperty("subject", mSubject);
		}
		if (mMessage != null) {
			soapObject.addProperty("message", mMessage);
		}
		if (mFrom != null) {
			soapObject.addProperty("from", mFrom);
		}
		if (mContext != null) {
			soapObject.addProperty("context", mContext);
		}
		for (String item : mAttachments) {
			if (item != null) {
				soapObject.addProperty("attachments", item);
			}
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
			if ("subject".equals(name)) {
				if (!(obj instanceof SoapObject)) {
					mSubject = String.valueOf(obj.toString());
				} else {
					mSubject = "";
				}
			}
			if ("message".equals(name)) {
				if (!(obj instanceof SoapObject)) {
					mMessage = String.valueOf(obj.toString());
				} else {
					mMessage = "";
				}
			}
			if ("from".equals(name)) {
				if (!(obj instanceof SoapObject)) {
					mFrom = String.valueOf(obj.toString());
				} else {
					mFrom = "";
				}
			}
			if ("context".equals(name)) {
				if (!(obj instanceof SoapObject)) {
					mContext = String.valueOf(obj.toString());
				} else {
					mContext = "";
				}
			}
			if ("attachments".equals(name)) {
				// Unlike the text fields, a nested element here adds nothing rather than an empty
				// string, so three text attachments and one nested one load as three.
				if (!(obj instanceof SoapObject)) {
					mAttachments.add(String.valueOf(obj.toString()));
				}
			}
		}
	}
}
