/*
 * Identifier of an answer that adds no fields. Its serialization is exactly EntityId's, and only
 * the type tells it apart from other identifiers.
 */
package su.nornetia.meeting.soap.inquiry.dto;

import org.ksoap2.serialization.SoapObject;

public class AnswerId extends EntityId {

    public AnswerId() {
        super();
    }

    @Override
    public void saveToSoapObject(SoapObject object) {
        super.saveToSoapObject(object);
    }

    @Override
    public void loadFromSoapObject(SoapObject object) {
        super.loadFromSoapObject(object);
    }
}
