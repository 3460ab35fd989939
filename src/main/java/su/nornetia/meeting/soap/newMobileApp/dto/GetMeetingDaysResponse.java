/*
 * Response carrying a list of booleans, each sent as its own simple "return" property rather than
 * a nested element; load appends one value per "return" property in the order they arrive.
 */
package su.nornetia.meeting.soap.newMobileApp.dto;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class GetMeetingDaysResponse extends ComplexSoapObject {

    public List<Boolean> mReturn = new ArrayList<Boolean>();

    public GetMeetingDaysResponse() {
    }

    public GetMeetingDaysResponse(List<Boolean> pReturn) {
        mReturn = pReturn;
    }

    @Override
     public void saveToSoapObject(SoapObject aSoapObject) {
        super.saveToSoapObject(aSoapObject);

        // save return
        for (Boolean value : mReturn) {
            // Null entries are dropped, so [true, null, false] goes out as two properties and
            // reads back as [true, false].
            if (value != null) {
                aSoapObject.addProperty("return", value);

            }
        }
    }

    @Override
     public void loadFromSoapObject(SoapObject aSoapObject) {
        super.loadFromSoapObject(aSoapObject);

        PropertyInfo info = new PropertyInfo();
        int count = aSoapObject.getPropertyCount();
        for (int i = 0; i < count; i++) {
            aSoapObject.getPropertyInfo(i, info);
            Object val = info.getValue();
            String name = info.name;
            if ((name == null) && (val instanceof SoapObject)) {
                name = ((SoapObject) val).getName();
            }

            if ("return".equals(name)) {
                try {
                    // Boolean.parseBoolean gives true only for "true" in any letter case; any
                    // other text, such as "1" or "yes", is read as false.
                    boolean tReturn = Boolean.parseBoolean(val.toString());
                    mReturn.add(tReturn);
                } catch (java.lang.NumberFormatException e) {
                }

            }

        }

    }

}
