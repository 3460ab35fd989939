/*
 * Base type with no fields of its own, extended by MobileBaseProfileDTO. Save and load only hand
 * the SoapObject to ComplexSoapObject.
 */
package su.nornetia.meeting.soap.contact.dto;

import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class IvcsDTO extends ComplexSoapObject {

    public IvcsDTO() {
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
