/*
 * Request body that sends a mail to support for a named domain. The mail is written as a nested
 * element named "mail" that MailDTO.saveToSoapObject fills, and the domain name is written as a
 * string property; null fields are omitted. Loading rebuilds the MailDTO through createSoapObject
 * and then fills it from the same nested object.
 */
package su.nornetia.meeting.soap.user.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class SendMailToSupport extends ComplexSoapObject {

	public MailDTO mMail;

	public String mDomainName;

	public SendMailToSupport() {
	}

	public SendMailToSupport(MailDTO mail, String domainName) {
		mMail = mail;
		mDomainName = domainName;
	}

	@Override
	public void saveToSoapObject(SoapObject pSoapObject) {
		super.saveToSoapObject(pSoapObject);

		if (null != mMail) {
			// The empty namespace and the name "mail" must match the name loadFromSoapObject looks
			// for, or the mail would not be read back.
			SoapObject lMail = new SoapObject("", "mail");
			mMail.saveToSoapObject(lMail);
			pSoapObject.addSoapObject(lMail);
		}
		if (null != mDomainName) {
			pSoapObject.addProperty("domainName", mDomainName);
		}

	}

	@Override
	public void loadFromSoapObject(SoapObject pSoapObject) {
		super.loadFromSoapObject(pSoapObject);
		PropertyInfo lInfo = new PropertyInfo();
		int lCount = pSoapObject.getPropertyCount();
		for (int i = 0; i < lCount; i++) {
			pSoapObject.getPropertyInfo(i, lInfo);

			Object lProperty = lInfo.getValue();

			String lPropertyName = lInfo.name;

			if ((null == lPropertyName) && (lProperty instanceof SoapObject)) {
				lPropertyName = ((SoapObject) lProperty).getName();
			}

			// mail
			if ("mail".equals(lPropertyName)) {

				MailDTO lMail = createSoapObject(MailDTO.class, (SoapObject) lProperty);
				lMail.loadFromSoapObject((SoapObject) lProperty);

				mMail = lMail;

			}
			// domainName
			if ("domainName".equals(lPropertyName)) {

				if (!(lProperty instanceof SoapObject)) {
					mDomainName = String.valueOf(lProperty.toString());
				} else {
					mDomainName = "";
				}

			}
		}
	}

}
