package su.nornetia.meeting.soap.contact.dto;

import org.ksoap2.serialization.SoapObject;

/**
 * Personal contact found. No own fields are read by the client.
 */
public class MobileFindContactResultDTO extends IvcsDTO {
    public MobileFindContactResultDTO() {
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
