/*
 * Request body for sendRecoveryPasswordToken, holding two positional string arguments sent as
 * properties arg0 and arg1. The binding calls saveToSoapObject to fill the outgoing SoapObject,
 * adding only the non-null arguments. loadFromSoapObject reads them back by name and ignores any
 * other property.
 */
package su.nornetia.meeting.soap.userRecovery.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class SendRecoveryPasswordToken extends ComplexSoapObject {
    public String mArg0;
    public String mArg1;

    public SendRecoveryPasswordToken() {
    }

    public SendRecoveryPasswordToken(String arg0, String arg1) {
        this.mArg0 = arg0;
        this.mArg1 = arg1;
    }

    @Override
    public void saveToSoapObject(SoapObject soapObject) {
        super.saveToSoapObject(soapObject);
        // A null argument is left out of the request entirely, not sent as an empty element.
        if (mArg0 != null)
            soapObject.addProperty("arg0", mArg0);
        if (mArg1 != null)
            soapObject.addProperty("arg1", mArg1);
    }

    @Override
    public void loadFromSoapObject(SoapObject soapObject) {
        super.loadFromSoapObject(soapObject);
        // One PropertyInfo is refilled by getPropertyInfo for each index.
        PropertyInfo pi = new PropertyInfo();
        int noOfProperties = soapObject.getPropertyCount();
        for (int pNo = 0; pNo < noOfProperties; pNo++) {
            soapObject.getPropertyInfo(pNo, pi);
            Object pInfoValue = pi.getValue();
            // Unnamed properties whose value is not a SoapObject keep a null name and match
            // neither argument.
            String name = null;
            if (pi.getName() != null)
                name = pi.getName();
            else if (pInfoValue instanceof SoapObject) {
                name = ((SoapObject) pInfoValue).getName();
            }
            if ("arg0".equals(name)) {
                // A nested SoapObject value is stored as an empty string.
                if (pInfoValue instanceof SoapObject)
                    mArg0 = "";
                else
                    mArg0 = String.valueOf(pInfoValue.toString());
            }
            if ("arg1".equals(name)) {
                if (pInfoValue instanceof SoapObject)
                    mArg1 = "";
                else
                    mArg1 = String.valueOf(pInfoValue.toString());
            }
        }
    }
}
