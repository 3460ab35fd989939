/*
 * Carries one optional flag in a SOAP request: save writes it as a "recording" property after the
 * base class's properties, and load scans every property for that name and parses it back.
 */
package su.nornetia.meeting.soap.newMobileApp.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

/**
 * Request that starts (true) or stops (false) recording of the current conference.
 */
public class SetRecording extends ComplexSoapObject {

    /**
     * Null means unset: save then writes nothing, and load leaves it unchanged unless a
     * "recording" property arrives.
     */
    public Boolean mRecording;

    public SetRecording() {
    }

    public SetRecording(Boolean pRecording) {
        mRecording = pRecording;
    }

    @Override
    public void saveToSoapObject(SoapObject aSoapObject) {
        super.saveToSoapObject(aSoapObject);

        // save recording
        if (mRecording != null) {
            aSoapObject.addProperty("recording", mRecording);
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
            // An unnamed nested element is matched by its own element name.
            if ((name == null) && (val instanceof SoapObject)) {
                name = ((SoapObject) val).getName();
            }

            if ("recording".equals(name)) {
                try {
                    // Only the text "true", in any letter case, gives true; "1", "yes" and other
                    // text give false.
                    mRecording = Boolean.parseBoolean(val.toString());
                } catch (java.lang.NumberFormatException e) {
                    mRecording = false;
                }

            }

        }

    }

}
