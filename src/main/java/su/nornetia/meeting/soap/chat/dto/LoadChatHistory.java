/*
 * Request body with no parameters of its own. Saving and loading only delegate to
 * ComplexSoapObject and add no properties here.
 */
package su.nornetia.meeting.soap.chat.dto;

import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class LoadChatHistory extends ComplexSoapObject {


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
