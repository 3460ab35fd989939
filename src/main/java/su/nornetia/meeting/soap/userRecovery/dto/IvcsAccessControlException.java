/*
 * Carries a detail message and an access-control fault reason, moved to and from ksoap2 SoapObject
 * properties. Saving adds each non-null field after the base class's properties, with the reason
 * written as its constant name. Loading walks every property, matches it by name and fills the
 * field; properties with other names are skipped.
 */
package su.nornetia.meeting.soap.userRecovery.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class IvcsAccessControlException extends ComplexSoapObject {
    public String mDetailMessage;
    public IvcsAccessControlFaultReason mReason;

    public IvcsAccessControlException() {
    }

    public IvcsAccessControlException(String detailMessage, IvcsAccessControlFaultReason reason) {
        this.mDetailMessage = detailMessage;
        this.mReason = reason;
    }

    @Override
    public void saveToSoapObject(SoapObject soapObject) {
        super.saveToSoapObject(soapObject);
        if (mDetailMessage != null)
            soapObject.addProperty("detailMessage", mDetailMessage);
        if (mReason != null)
            soapObject.addProperty("reason", mReason.saveToString());
    }

    @Override
    public void loadFromSoapObject(SoapObject soapObject) {
        super.loadFromSoapObject(soapObject);
        // One PropertyInfo is reused for every index, since getPropertyInfo fills it in place.
        PropertyInfo pi = new PropertyInfo();
        int noOfProperties = soapObject.getPropertyCount();
        for (int pNo = 0; pNo < noOfProperties; pNo++) {
            soapObject.getPropertyInfo(pNo, pi);
            Object pInfoValue = pi.getValue();
            // The name comes from the property info, else from a nested SoapObject's own name;
            // otherwise it stays null and matches nothing.
            String name = null;
            if (pi.getName() != null)
                name = pi.getName();
            else if (pInfoValue instanceof SoapObject) {
                name = ((SoapObject) pInfoValue).getName();
            }
            if ("detailMessage".equals(name)) {
                // A nested SoapObject value is stored as an empty string rather than its text.
                if (pInfoValue instanceof SoapObject)
                    mDetailMessage = "";
                else
                    mDetailMessage = String.valueOf(pInfoValue.toString());
            }
            if ("reason".equals(name)) {
                IvcsAccessControlFaultReason reason = new IvcsAccessControlFaultReason();
                // Text that names no constant still sets mReason, but to a reason whose mValue is
                // null.
                reason.loadFromString(pInfoValue.toString());
                mReason = reason;
            }
        }
    }
}
