package su.nornetia.meeting.soap.documents.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

/**
 * Names the resource in a nested "resourceId" element.
 */
public class DeleteResource extends ComplexSoapObject {

    public ResourceId mResourceId;
    public DeleteResource() {
    }

    public DeleteResource(ResourceId resourceId) {
        mResourceId = resourceId;
    }

    @Override
    public void saveToSoapObject(SoapObject soapObject) {
        super.saveToSoapObject(soapObject);
        // Null ids are omitted, so the element is absent rather than empty.
        if (mResourceId != null) {
            SoapObject resourceIdSoapObj = new SoapObject("", "resourceId");
            mResourceId.saveToSoapObject(resourceIdSoapObj);
            soapObject.addSoapObject(resourceIdSoapObj);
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
            // Nested values without a property name are keyed by element name.
            if (name == null && properyObject instanceof SoapObject) {
                name = ((SoapObject) properyObject).getName();
            }
            // Other properties are ignored, and the last "resourceId" seen wins.
            if ("resourceId".equals(name)) {
                ResourceId rObj = createSoapObject(ResourceId.class, (SoapObject) properyObject);
                rObj.loadFromSoapObject((SoapObject) properyObject);
                mResourceId = rObj;
                continue;
            }
        }
    }
}
