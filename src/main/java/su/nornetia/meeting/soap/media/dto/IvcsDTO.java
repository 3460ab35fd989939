/*
 * Serves as the base for these DTOs, passing save and load straight to ComplexSoapObject so that
 * subclasses can call super before handling their own fields.
 */
package su.nornetia.meeting.soap.media.dto;

import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class IvcsDTO extends ComplexSoapObject {


    /* Save and load */
    @Override
    public void saveToSoapObject(SoapObject object) {
        super.saveToSoapObject(object);

    }

    @Override
    public void loadFromSoapObject(SoapObject object) {
        super.loadFromSoapObject(object);

    }
}
