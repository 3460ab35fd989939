/*
 * Profile id type reusing EntityId unchanged. Save and load only delegate, so just the inherited
 * "id" property is written and read.
 */
package su.nornetia.meeting.soap.notification.dto;

import org.ksoap2.serialization.SoapObject;

public class ProfileId extends EntityId {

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
