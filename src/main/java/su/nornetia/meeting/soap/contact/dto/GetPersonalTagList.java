/*
 * Request with no parameters of its own: both save and load pass the SoapObject to
 * ComplexSoapObject and add nothing to it.
 */
package su.nornetia.meeting.soap.contact.dto;

import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class GetPersonalTagList extends ComplexSoapObject {

    public GetPersonalTagList() {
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
