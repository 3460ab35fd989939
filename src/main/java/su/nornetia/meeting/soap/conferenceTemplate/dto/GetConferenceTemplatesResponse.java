/*
 * Collects the templates returned by getConferenceTemplates as a list of
 * MobileConferenceTemplateDTO, each carried in a SOAP child named "return".
 */
package su.nornetia.meeting.soap.conferenceTemplate.dto;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class GetConferenceTemplatesResponse extends ComplexSoapObject
{
    /**
     * Starts empty, so a response with no "return" children loads as an empty list rather than
     * null.
     */
    public List<MobileConferenceTemplateDTO> mReturn = new ArrayList<MobileConferenceTemplateDTO>();

    public GetConferenceTemplatesResponse()
    {
    }

    public GetConferenceTemplatesResponse(List<MobileConferenceTemplateDTO> returnValue)
    {
        // Keeps the given list itself, so later loads append to the caller's list.
        mReturn = returnValue;
    }

    public void saveToSoapObject(SoapObject soapObject)
    {
        super.saveToSoapObject(soapObject);

        if (mReturn.size() > 0)
        {
            for (MobileConferenceTemplateDTO entry : mReturn)
            {
                // Null entries are skipped, so saving [a, null, b] writes two "return" children.
                if (entry == null) {}
                else
                {
                    // Each child uses an empty namespace and is filled by the entry before being
                    // attached.
                    SoapObject innerObject = new SoapObject("", "return");
                    entry.saveToSoapObject(innerObject);
                    soapObject.addSoapObject(innerObject);
                }
            }
        }
    }

    public void loadFromSoapObject(SoapObject soapObject)
    {
        super.loadFromSoapObject(soapObject);

        PropertyInfo propertyInfo = new PropertyInfo();
        for (int index = 0, count = soapObject.getPropertyCount(); index < count; index++) {
            soapObject.getPropertyInfo(index, propertyInfo);
            Object propertyObject = propertyInfo.getValue();

            String t = propertyInfo.name;
            if (t == null && propertyObject instanceof SoapObject) {
                t = ((SoapObject) propertyObject).getName();
            }

            // The value is cast to SoapObject, so a plain-text "return" throws ClassCastException.
            // Items are appended, so loading twice keeps the first batch too.
            if ("return".equals(t)) {
                MobileConferenceTemplateDTO listItem = createSoapObject(MobileConferenceTemplateDTO.class, (SoapObject) propertyObject);
                listItem.loadFromSoapObject((SoapObject) propertyObject);
                mReturn.add(listItem);
            }
        }
    }
}
