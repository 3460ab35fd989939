/*
 * Carries an access-control fault as a detail message plus a reason, stored in the SoapObject
 * properties "detailMessage" and "reason". The reason travels as its constant name through
 * IvcsAccessControlFaultReason's saveToString and loadFromString. An unset reason is therefore
 * left out on save, and an unrecognized name loads as a reason object whose value is null.
 */
package su.nornetia.meeting.soap.whiteboard.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class IvcsAccessControlException extends ComplexSoapObject {
	
	// Attributes definitions
	
	public String mDetailMessage;
	
	public IvcsAccessControlFaultReason mReason;
	
	
	// Constructors
	
	public IvcsAccessControlException() {
	}
	
	public IvcsAccessControlException(String detailMessage, IvcsAccessControlFaultReason reason) {
		this.mDetailMessage = detailMessage;
		this.mReason = reason;
	}
	
	
	// Methods
	
	@Override
	public void saveToSoapObject(SoapObject soapObject) {
		super.saveToSoapObject(soapObject);
		if (null != this.mDetailMessage) {
			soapObject.addProperty("detailMessage", this.mDetailMessage);
		}
		if (null != this.mReason) {
			soapObject.addProperty("reason", this.mReason.saveToString());
		}
	}

	@Override
	public void loadFromSoapObject(SoapObject soapObject) {
		super.loadFromSoapObject(soapObject);
		
		PropertyInfo pi = new PropertyInfo();
		int classCount = soapObject.getPropertyCount();
		for (int i = 0; i < classCount; i++) {
			soapObject.getPropertyInfo(i, pi);
			Object value = pi.getValue();
			String name = pi.name;
			if (name == null && value instanceof SoapObject) {
				name = ((SoapObject)value).getName();
			}
			if ("detailMessage".equals(name)) {
				// A nested element in place of plain text yields an empty message rather than the
				// element's contents.
				if (!(value instanceof SoapObject)) {
					this.mDetailMessage = String.valueOf(value.toString());
				}
				else {
					this.mDetailMessage = "";
				}
			}
			if ("reason".equals(name)) {
				// A fresh reason object is built for each match, so a later "reason" property
				// replaces an earlier one.
				IvcsAccessControlFaultReason reason = new IvcsAccessControlFaultReason();
				reason.loadFromString(value.toString());
				this.mReason = reason;
			}
		}
	}
}
