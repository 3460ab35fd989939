/*
 * Represents the empty reply to a cursor-state update. It adds no properties of its own, so saving
 * and loading only pass through the superclass handling.
 */
package su.nornetia.meeting.soap.documents.dto;

import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class UpdateCursorViewStateResponse extends ComplexSoapObject {

    public UpdateCursorViewStateResponse() {}

    @Override
    public void saveToSoapObject(SoapObject object) {
        super.saveToSoapObject(object);
    }

    @Override
    public void loadFromSoapObject(SoapObject object) {
        super.loadFromSoapObject(object);
    }
}
