/*
 * Carries the result of a create-conference SOAP call: one MobileConferencePlanningDTO under a
 * child element named return. Saving nests the DTO in a new return element, and loading scans the
 * properties for that name and rebuilds the DTO from it.
 */
package su.nornetia.meeting.soap.newMobileApp.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class CreateConferenceResponse extends ComplexSoapObject {

    public MobileConferencePlanningDTO mReturn;

    public CreateConferenceResponse() {
    }

    public CreateConferenceResponse(MobileConferencePlanningDTO mobileConferencePlanningDTO) {
        mReturn = mobileConferencePlanningDTO;
    }

    @Override
    public void saveToSoapObject(SoapObject soapObject) {
        super.saveToSoapObject(soapObject);
        if (mReturn != null) {
            // The empty namespace and the name return match what loadFromSoapObject looks for, so
            // a saved response reads back.
            SoapObject returnObject = new SoapObject("", "return");
            mReturn.saveToSoapObject(returnObject);
            soapObject.addSoapObject(returnObject);
        }
    }

    @Override
    public void loadFromSoapObject(SoapObject soapObject) {
        super.loadFromSoapObject(soapObject);
        String tagName;
        SoapObject tagObject;
        Object object;
        PropertyInfo inPropertyInfo = new PropertyInfo();
        for (int i = 0, count = soapObject.getPropertyCount(); i < count; i++) {
            soapObject.getPropertyInfo(i, inPropertyInfo);
            object = inPropertyInfo.getValue();
            tagName = inPropertyInfo.name;
            // An unnamed property falls back to the nested element's own name.
            if (tagName == null) {
                if (object instanceof SoapObject) {
                    tagObject = ((SoapObject) object);
                    tagName = tagObject.getName();
                }
            }
            if ("return".equals(tagName)) {
                // The return value must be a SoapObject or the cast throws; a later return
                // property replaces an earlier one.
                MobileConferencePlanningDTO returnValue = createSoapObject(MobileConferencePlanningDTO.class, (SoapObject) object);
                returnValue.loadFromSoapObject((SoapObject) object);
                mReturn = returnValue;
            }
        }
    }
}
