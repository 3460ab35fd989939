/*
 * Request body for creating a folder: a desired name as plain text plus a parent identifier nested
 * as a child element. Both fields are optional on save. Loading matches properties by name and
 * ignores any it does not know, so inherited or extra entries pass through untouched.
 */
package su.nornetia.meeting.soap.documents.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class CreateFolder extends ComplexSoapObject {

    public String mDesireName;
    public ResourceIdElement mFolderId;
    public CreateFolder() {
    }

    public CreateFolder(String desireName, ResourceIdElement folderId) {
        mDesireName = desireName;
        mFolderId = folderId;
    }

    @Override
    public void saveToSoapObject(SoapObject soapObject) {
        super.saveToSoapObject(soapObject);
        // Null fields are skipped rather than written as empty, so absent and empty stay
        // distinguishable on the wire.
        if (mDesireName != null) {
            soapObject.addProperty("desireName", mDesireName);
        }
        if (mFolderId != null) {
            // The identifier goes into its own "folderId" element with an empty namespace instead
            // of being flattened into this one.
            SoapObject folderIdSoapObj = new SoapObject("", "folderId");
            mFolderId.saveToSoapObject(folderIdSoapObj);
            soapObject.addSoapObject(folderIdSoapObj);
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
            // An unnamed property that is itself a SoapObject is matched by its element name
            // instead.
            if (name == null && properyObject instanceof SoapObject) {
                name = ((SoapObject) properyObject).getName();
            }
            if ("desireName".equals(name)) {
                // If a nested element arrives where text is expected, the name becomes "" rather
                // than staying null.
                if (!(properyObject instanceof SoapObject)) {
                    mDesireName = String.valueOf(properyObject.toString());
                } else {
                    mDesireName = "";
                }
                continue;
            }
            if ("folderId".equals(name)) {
                // The value must be a SoapObject here; a repeated "folderId" overwrites the
                // earlier one.
                ResourceIdElement rObj = createSoapObject(ResourceIdElement.class, (SoapObject) properyObject);
                rObj.loadFromSoapObject((SoapObject) properyObject);
                mFolderId = rObj;
                continue;
            }
        }
    }
}
