/*
 * Request wrapper for the room update call, carrying an UpdateRoomDTO as arg0 and a
 * ConferenceSessionId as arg1. saveToSoapObject writes each non-null argument as a child
 * SoapObject under that element name. loadFromSoapObject reads the arguments back by matching
 * child names, so both methods must agree on "arg0" and "arg1".
 */
package su.nornetia.meeting.soap.newMobileApp.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class UpdateRoom extends ComplexSoapObject {
    public UpdateRoom() { }

    /**
     * Either argument may be null, and a null argument is left out of the saved SOAP object.
     */
    public UpdateRoom(UpdateRoomDTO arg0, ConferenceSessionId arg1) {
        this.mArg0 = arg0;
        this.mArg1 = arg1;
    }

    public UpdateRoomDTO mArg0 = null;

    public ConferenceSessionId mArg1 = null;

    @Override
    public void saveToSoapObject(SoapObject object) {
        super.saveToSoapObject(object);

        if (mArg0 != null) {
            SoapObject soapArg0 = new SoapObject("", "arg0");
            mArg0.saveToSoapObject(soapArg0);
            object.addSoapObject(soapArg0);
        }

        if (mArg1 != null) {
            SoapObject soapArg1 = new SoapObject("", "arg1");
            mArg1.saveToSoapObject(soapArg1);
            object.addSoapObject(soapArg1);
        }
    }

    @Override
    public void loadFromSoapObject(SoapObject object) {
        super.loadFromSoapObject(object);

        PropertyInfo propertyInfo = new PropertyInfo();

        // Children are matched by name rather than position, so their order does not matter. A
        // repeated name keeps its last value, and unknown names are ignored.
        for (int i = 0, propertyCount = object.getPropertyCount(); i < propertyCount; ++i) {
            object.getPropertyInfo(i, propertyInfo);
            Object propertyValue = propertyInfo.getValue();
            String propertyName = propertyInfo.name;
            // An unnamed property that holds a SoapObject is identified by that object's own
            // element name.
            if (propertyName == null && propertyValue instanceof SoapObject) {
                propertyName = ((SoapObject)propertyValue).getName();
            }

            if ("arg0".equals(propertyName)) {
                SoapObject soapArg0 = (SoapObject)propertyValue;
                // createSoapObject builds the instance, and the instance then fills itself from
                // the same child element.
                UpdateRoomDTO arg0 = createSoapObject(UpdateRoomDTO.class, soapArg0);
                arg0.loadFromSoapObject(soapArg0);
                mArg0 = arg0;
            }

            if ("arg1".equals(propertyName)) {
                SoapObject soapArg1 = (SoapObject)propertyValue;
                ConferenceSessionId arg1 = createSoapObject(ConferenceSessionId.class, soapArg1);
                arg1.loadFromSoapObject(soapArg1);
                mArg1 = arg1;
            }
        }
    }
}
