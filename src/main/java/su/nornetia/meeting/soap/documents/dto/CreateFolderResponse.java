/*
 * Carries the FolderResourceDto returned after a folder is created and maps it to and from a
 * ksoap2 SoapObject. The result is written as a "return" child element and read back from the same
 * name. All other properties are ignored on load.
 */
package su.nornetia.meeting.soap.documents.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class CreateFolderResponse extends ComplexSoapObject {

    public FolderResourceDto mReturn;
    public CreateFolderResponse() {
    }

    public CreateFolderResponse(FolderResourceDto aReturn) {
        mReturn = aReturn;
    }

    @Override
    public void saveToSoapObject(SoapObject soapObject) {
        super.saveToSoapObject(soapObject);
        // With no result set, nothing is added beyond what the base class writes.
        if (mReturn != null) {
            SoapObject returnSoapObj = new SoapObject("", "return");
            mReturn.saveToSoapObject(returnSoapObj);
            soapObject.addSoapObject(returnSoapObj);
        }
    }

    @Override
    public void loadFromSoapObject(SoapObject soapObject) {
        super.loadFromSoapObject(soapObject);
        PropertyInfo propertyInfo = new PropertyInfo();
        int propertyCount = soapObject.getPropertyCount();
        for (int i = 0; i < propertyCount; i++) {
            soapObject.getPropertyInfo(i, propertyInfo);
            Object properyObject = propertyInfo.getValue();
            String name = propertyInfo.name;
            // Falls back to the nested object's element name when the property itself carries no
            // name.
            if (name == null && properyObject instanceof SoapObject) {
                name = ((SoapObject) properyObject).getName();
            }
            // Each matching entry overwrites mReturn, so only the last "return" element survives;
            // its value has to be a SoapObject.
            if ("return".equals(name)) {
                FolderResourceDto rObj = createSoapObject(FolderResourceDto.class, (SoapObject) properyObject);
                rObj.loadFromSoapObject((SoapObject) properyObject);
                mReturn = rObj;
                continue;
            }
        }
    }
}
