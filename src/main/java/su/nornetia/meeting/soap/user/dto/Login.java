/*
 * Request with three positional strings, written to and read from SoapObject properties named
 * "arg0", "arg1" and "arg2". In both directions ComplexSoapObject's save or load runs first.
 */
package su.nornetia.meeting.soap.user.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class Login extends ComplexSoapObject {

    public String mArg0;
    public String mArg1;
    public String mArg2;

    public Login() {

    }
    /**
     * Values are stored as given. Any left null are later skipped on save.
     */
    public Login(String arg0, String arg1, String arg2) {

        this.mArg0 = arg0;
        this.mArg1 = arg1;
        this.mArg2 = arg2;
    }

    @Override public void saveToSoapObject(SoapObject soapObject) {

        super.saveToSoapObject(soapObject);

        // A null argument is omitted, so the receiver sees no property rather than an empty one.
        if(mArg0 != null)
            soapObject.addProperty("arg0", mArg0);
        if(mArg1 != null)
            soapObject.addProperty("arg1", mArg1);
        if(mArg2 != null)
            soapObject.addProperty("arg2", mArg2);
    }

    @Override public void loadFromSoapObject(SoapObject soapObject) {

        super.loadFromSoapObject(soapObject);

        PropertyInfo propertyInfo = new PropertyInfo();
        int propertyCount = soapObject.getPropertyCount();
        // Each property is tested against all three names. A repeated name keeps its last value,
        // and a name that never appears leaves its field unchanged.
        for(int i = 0; i < propertyCount; ++i) {

            soapObject.getPropertyInfo(i, propertyInfo);
            Object object = propertyInfo.getValue();
            String propertyName = propertyInfo.name;
            // An unnamed property that is itself a SoapObject is matched by that object's name.
            if(propertyName == null && object instanceof SoapObject)
                propertyName = ((SoapObject)object).getName();

            if("arg0".equals(propertyName)) {
                // A nested SoapObject value becomes an empty string. Any other value is stored as
                // its toString() text.
                if(!(object instanceof SoapObject)) mArg0 = String.valueOf(object.toString());
                else mArg0 = new String();
            }
            if("arg1".equals(propertyName)) {
                if(!(object instanceof SoapObject)) mArg1 = String.valueOf(object.toString());
                else mArg1 = new String();
            }
            if("arg2".equals(propertyName)) {
                if(!(object instanceof SoapObject)) mArg2 = String.valueOf(object.toString());
                else mArg2 = new String();
            }
        }
    }
}
