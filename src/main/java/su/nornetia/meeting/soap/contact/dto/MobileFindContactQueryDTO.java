package su.nornetia.meeting.soap.contact.dto;

import org.ksoap2.serialization.SoapObject;

/**
 * Query for personal contacts. No own fields are used by the client.
 */
public class MobileFindContactQueryDTO extends IvcsDTO {
    public MobileFindContactQueryDTO() {
    }

    @Override
    public void saveToSoapObject(SoapObject soapObject) {
        super.saveToSoapObject(soapObject);
    }

    @Override
    public void loadFromSoapObject(SoapObject soapObject) {
        super.loadFromSoapObject(soapObject);
    }
}
