package su.nornetia.meeting.soap.media.dto;

import org.ksoap2.serialization.SoapObject;

/*
WhiteboardPresentationDTO
Whiteboard presentation.
    Extends: PresentationDTO
*/

public class WhiteboardPresentationDTO extends PresentationDTO {

    // C'tor
    public WhiteboardPresentationDTO()
    {
        super();
    }

    // Save object to SoapObject
    public void saveToSoapObject(SoapObject soapObj)
    {
        // Adds no properties; the element carries only what PresentationDTO writes.
        super.saveToSoapObject(soapObj);
        
    }

    // Load object from SoapObject
    public void loadFromSoapObject(SoapObject soapObj)
    {
        // Loading likewise reads only the base class properties.
        super.loadFromSoapObject(soapObj);

    }

}
