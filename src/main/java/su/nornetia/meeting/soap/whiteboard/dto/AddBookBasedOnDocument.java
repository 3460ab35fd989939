/*
 * Request that carries one resource id as a nested SoapObject element. Saving writes the id into a
 * child object named "resourceId" and appends it after the base class's properties. Loading finds
 * that child by name, builds a ResourceIdElement through createSoapObject and lets it read its own
 * properties.
 */
package su.nornetia.meeting.soap.whiteboard.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class AddBookBasedOnDocument extends ComplexSoapObject {
    public ResourceIdElement mResourceId;

    public AddBookBasedOnDocument() {
    }

    public AddBookBasedOnDocument(ResourceIdElement resourceId) {
        this.mResourceId = resourceId;
    }

    @Override
    public void saveToSoapObject(SoapObject soapObject) {
        super.saveToSoapObject(soapObject);
        if (mResourceId != null) {
            // The child has an empty namespace, and nothing is added when the id is null.
            SoapObject soapObjectMember = new SoapObject("", "resourceId");
            mResourceId.saveToSoapObject(soapObjectMember);
            soapObject.addSoapObject(soapObjectMember);
        }
    }

    @Override
    public void loadFromSoapObject(SoapObject soapObject) {
        super.loadFromSoapObject(soapObject);
        PropertyInfo pi = new PropertyInfo();
        int noOfProperties = soapObject.getPropertyCount();
        for (int pNo = 0; pNo < noOfProperties; pNo++) {
            soapObject.getPropertyInfo(pNo, pi);
            Object pInfoValue = pi.getValue();
            String name = null;
            if (pi.getName() != null)
                name = pi.getName();
            else if (pInfoValue instanceof SoapObject) {
                // A nested element without a property name is matched by its own SoapObject name.
                name = ((SoapObject) pInfoValue).getName();
            }
            if ("resourceId".equals(name)) {
                // The value must be a SoapObject here; the cast throws ClassCastException
                // otherwise. The instance from createSoapObject is then filled by its own
                // loadFromSoapObject.
                ResourceIdElement resourceId = createSoapObject(ResourceIdElement.class,
                        (SoapObject) pInfoValue);
                resourceId.loadFromSoapObject((SoapObject) pInfoValue);
                mResourceId = resourceId;
            }
        }
    }
}
