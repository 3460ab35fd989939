package su.nornetia.meeting.soap.media.dto;

import org.ksoap2.serialization.SoapObject;

/**
 * DTO for class PresentationIdElement
 */

public class PresentationIdElement extends EntityId {

    /**
     * Save object to SoapObject
     */
    @Override
    public void saveToSoapObject(SoapObject myobject) {
        super.saveToSoapObject(myobject);
    }

    /**
     * Load object from SoapObject
     */
    @Override
    public void loadFromSoapObject(SoapObject mysoapobject) {
        super.loadFromSoapObject(mysoapobject);
    }
}
