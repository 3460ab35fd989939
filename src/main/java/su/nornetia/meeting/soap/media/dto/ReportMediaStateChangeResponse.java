/*
 * Empty response to the media state change report. It declares no fields, so saving and loading
 * only delegate to the superclass.
 */
package su.nornetia.meeting.soap.media.dto;

import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class ReportMediaStateChangeResponse extends ComplexSoapObject {

    public ReportMediaStateChangeResponse() {
    }

    public void saveToSoapObject(SoapObject soapObject) {
        super.saveToSoapObject(soapObject);

    }

    public void loadFromSoapObject(SoapObject soapObject) {
        super.loadFromSoapObject(soapObject);

    }

}
