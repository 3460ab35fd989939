package su.nornetia.meeting.soap.login.dto;

import org.ksoap2.serialization.SoapObject;

/**
 * Media preset of one preset level. It is only passed along, so it has no fields of its own.
 */
public class MediaPresetDTO extends IvcsDTO {

    public MediaPresetDTO() {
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
