/*
 * Empty reply for the moderation request. Save and load only delegate to ComplexSoapObject and add
 * no properties of their own.
 */
package su.nornetia.meeting.soap.chat.dto;

import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class ModerateMessageResponse extends ComplexSoapObject {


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
