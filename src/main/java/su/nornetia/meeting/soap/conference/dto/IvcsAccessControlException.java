/*
 * Fault payload made of a detail message and a reason code, mapped to and from a SoapObject. Both
 * fields travel as plain text properties: the message as is, the reason as its enum constant name
 * through IvcsAccessControlFaultReason. Loading scans all properties by name, so their order does
 * not matter and unrecognised names are skipped; saving leaves out any field that is null.
 */
package su.nornetia.meeting.soap.conference.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

/**
 * ivcsAccessControlException complex type
 */
public class IvcsAccessControlException extends ComplexSoapObject {

	public IvcsAccessControlException() {
		super();
	}

	public IvcsAccessControlException(final String pDetailMessage,
			final IvcsAccessControlFaultReason pReason) {
		super();
		mDetailMessage = pDetailMessage;
		mReason = pReason;
	}

    public String mDetailMessage;
    public IvcsAccessControlFaultReason mReason;

	@Override
	public void saveToSoapObject(final SoapObject pObject) {
		super.saveToSoapObject(pObject);
		if (mDetailMessage != null) {
            pObject.addProperty("detailMessage", mDetailMessage);
        }
        if (mReason != null) {
            pObject.addProperty("reason", mReason.saveToString());
        }
	}

	@Override
	public void loadFromSoapObject(final SoapObject pObject) {
		super.loadFromSoapObject(pObject);

        PropertyInfo propertyInfo = new PropertyInfo();

        int propertyCount = pObject.getPropertyCount();
        for (int nPropertyIndex = 0; nPropertyIndex < propertyCount; nPropertyIndex++) {
            pObject.getPropertyInfo(nPropertyIndex, propertyInfo);
            Object propertyInfoValue = propertyInfo.getValue();
            String propertyInfoName = propertyInfo.name;
            if (propertyInfoName == null && propertyInfoValue instanceof SoapObject) {
                propertyInfoName = ((SoapObject) propertyInfoValue).getName();
            }

            if ("detailMessage".equals(propertyInfoName)) {
                // Text values are copied; when detailMessage arrives as a nested element rather
                // than text, the message becomes an empty string instead of the element's content.
                if (!(propertyInfoValue instanceof SoapObject)) {
                    String value = String.valueOf(propertyInfoValue.toString());
                    this.mDetailMessage = value;
                } else {
                    this.mDetailMessage = "";
                }
            }

            if ("reason".equals(propertyInfoName)) {
                // A new reason object is built for each match; an unknown code such as "OTHER"
                // leaves it holding a null value rather than failing the load.
                IvcsAccessControlFaultReason value = new IvcsAccessControlFaultReason();
                value.loadFromString(propertyInfoValue.toString());
                this.mReason = value;
            }
        }
	}

}
