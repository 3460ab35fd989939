/*
 * Carries a password-recovery fault reason and a message, moved to and from ksoap2 SoapObject
 * properties. Saving adds each non-null field after the base class's properties, with the reason
 * written as its constant name. Loading walks every property and fills a field when the name
 * matches "reason" or "message".
 */
package su.nornetia.meeting.soap.userRecovery.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class RecoveryPasswordException extends ComplexSoapObject {
    public RecoveryPasswordFaultReason mReason;
    public String mMessage;

    public RecoveryPasswordException() {
    }

    public RecoveryPasswordException(RecoveryPasswordFaultReason reason, String message) {
        this.mReason = reason;
        this.mMessage = message;
    }

    @Override
    public void saveToSoapObject(SoapObject soapObject) {
        super.saveToSoapObject(soapObject);
        if (mReason != null)
            soapObject.addProperty("reason", mReason.saveToString());
        if (mMessage != null)
            soapObject.addProperty("message", mMessage);
    }

    @Override
    public void loadFromSoapObject(SoapObject soapObject) {
        super.loadFromSoapObject(soapObject);
        // Filled in place for each index by getPropertyInfo.
        PropertyInfo pi = new PropertyInfo();
        int noOfProperties = soapObject.getPropertyCount();
        for (int pNo = 0; pNo < noOfProperties; pNo++) {
            soapObject.getPropertyInfo(pNo, pi);
            Object pInfoValue = pi.getValue();
            // A property with neither its own name nor a nested SoapObject name stays null and is
            // skipped.
            String name = null;
            if (pi.getName() != null)
                name = pi.getName();
            else if (pInfoValue instanceof SoapObject) {
                name = ((SoapObject) pInfoValue).getName();
            }
            if ("reason".equals(name)) {
                RecoveryPasswordFaultReason reason = new RecoveryPasswordFaultReason();
                // Unknown reason text leaves mReason set, holding a null mValue.
                reason.loadFromString(pInfoValue.toString());
                mReason = reason;
            }
            if ("message".equals(name)) {
                // A nested SoapObject value becomes an empty string, not its text.
                if (pInfoValue instanceof SoapObject)
                    mMessage = "";
                else
                    mMessage = String.valueOf(pInfoValue.toString());
            }
        }
    }
}
