/*
 * Request wrapper that sends one ResourceDTO to be created, nested under a child element named
 * "resource". The reverse path walks the incoming properties, picks out "resource" and rebuilds
 * the DTO from that child, ignoring everything else.
 */
package su.nornetia.meeting.soap.documents.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class CreateResource extends ComplexSoapObject {

    public ResourceDTO mResource;
    public CreateResource() {
    }

    public CreateResource(ResourceDTO resource) {
        mResource = resource;
    }

    @Override
    public void saveToSoapObject(SoapObject soapObject) {
        super.saveToSoapObject(soapObject);
        // A null resource produces a request with no "resource" child.
        if (mResource != null) {
            SoapObject resourceSoapObj = new SoapObject("", "resource");
            mResource.saveToSoapObject(resourceSoapObj);
            soapObject.addSoapObject(resourceSoapObj);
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
            // Unnamed properties holding a SoapObject are identified by that object's element
            // name.
            if (name == null && properyObject instanceof SoapObject) {
                name = ((SoapObject) properyObject).getName();
            }
            // The value is cast to SoapObject, so a plain-text "resource" entry cannot be read
            // here; a later duplicate replaces an earlier one.
            if ("resource".equals(name)) {
                ResourceDTO rObj = createSoapObject(ResourceDTO.class, (SoapObject) properyObject);
                rObj.loadFromSoapObject((SoapObject) properyObject);
                mResource = rObj;
                continue;
            }
        }
    }
}
