/*
 * Empty request for SIP connection details; it has no fields, so saving and loading simply pass
 * through to the inherited steps.
 */
package su.nornetia.meeting.soap.user.dto;

import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class GetSipConnectInfo extends ComplexSoapObject {

    @Override
    public void saveToSoapObject(SoapObject soapObject) {
        super.saveToSoapObject(soapObject);
    }

    @Override
    public void loadFromSoapObject(SoapObject soapObject) {
        super.loadFromSoapObject(soapObject);
    }
}
