/*
 * Id type that adds no fields to EntityId. Saving and loading are passed straight to EntityId.
 */
package su.nornetia.meeting.soap.contact.dto;

import org.ksoap2.serialization.SoapObject;

public class GroupId extends EntityId {

    public GroupId() {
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
