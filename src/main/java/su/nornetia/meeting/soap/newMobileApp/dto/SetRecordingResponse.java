/*
 * Response holder for the set-recording call; it has no fields, so its save and load only run the
 * ComplexSoapObject versions.
 */
package su.nornetia.meeting.soap.newMobileApp.dto;

import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class SetRecordingResponse extends ComplexSoapObject {

    public SetRecordingResponse() {
    }

    @Override
    public void saveToSoapObject(SoapObject aSoapObject) {
        super.saveToSoapObject(aSoapObject);

    }

    @Override
    public void loadFromSoapObject(SoapObject aSoapObject) {
        super.loadFromSoapObject(aSoapObject);

    }

}
