/*
 * Carries a detail message and a fault reason and maps both to simple properties of a SoapObject.
 * The reason travels as the text its saveToString produces and comes back through loadFromString.
 * An unknown reason name therefore loads as a reason object whose value is null rather than
 * failing.
 */
package su.nornetia.meeting.soap.documents.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class IvcsAccessControlException extends ComplexSoapObject {

	public String mDetailMessage;

	public IvcsAccessControlFaultReason mReason;

	public IvcsAccessControlException() {
		super();
	}

	public IvcsAccessControlException(String detailMessage,
			IvcsAccessControlFaultReason reason) {
		super();
		mDetailMessage = detailMessage;
		mReason = reason;
	}

	@Override
	public void saveToSoapObject(SoapObject target) {
		super.saveToSoapObject(target);
		
		if (mDetailMessage != null) {
			target.addProperty("detailMessage", mDetailMessage);
		}
		// The property is written whenever the wrapper exists, even if its value is unset; in that
		// case the text "null" is sent.
		if (mReason != null) {
			target.addProperty("reason", mReason.saveToString());
		}
		
	}

	@Override
	public void loadFromSoapObject(SoapObject src) {
		super.loadFromSoapObject(src);
		
		PropertyInfo propertyInfo = new PropertyInfo();

		int count = src.getPropertyCount();
		for (int i = 0; i < count; i++) {
			
			src.getPropertyInfo(i, propertyInfo);
			
			Object value = propertyInfo.getValue();
			String name  = propertyInfo.name;
			
			if (name == null && value instanceof SoapObject) {
				SoapObject sv = (SoapObject)value;
                name = sv.getName();
            }
			
			if ("detailMessage".equals(name)) {
				// A value that arrives as a nested object loads as an empty message.
				if ((value instanceof SoapObject)) {
					mDetailMessage = "";
				} else {
					mDetailMessage = String.valueOf(value.toString());
				}
			}
			
			if ("reason".equals(name)) {
				IvcsAccessControlFaultReason val = new IvcsAccessControlFaultReason();
				val.loadFromString(value.toString());
				mReason = val;
			}
			
		}
	}
	
}
