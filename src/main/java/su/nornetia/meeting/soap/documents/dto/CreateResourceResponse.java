/*
 * Response wrapper for resource creation, holding the new ResourceId under a "return" child
 * element. It writes the identifier as a nested SoapObject and reads it back by matching that
 * element name among the incoming properties.
 */
package su.nornetia.meeting.soap.documents.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class CreateResourceResponse extends ComplexSoapObject {

    public ResourceId mReturn;
    public CreateResourceResponse() {
    }

    public CreateResourceResponse(ResourceId aReturn) {
        mReturn = aReturn;
    }

    @Override
    public void saveToSoapObject(SoapObject soapObject) {
        super.saveToSoapObject(soapObject);
        // Skipped when no identifier is set, so the serialized response then has no "return"
        // element.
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
            // Property names may be null for nested objects, so the child's element name stands
            // in.
            if (name == null && properyObject instanceof SoapObject) {
                name = ((SoapObject) properyObject).getName();
            }
            // Requires a SoapObject value; if several "return" entries occur, mReturn ends up as
            // the last one.
            if ("return".equals(name)) {
                ResourceId rObj = createSoapObject(ResourceId.class, (SoapObject) properyObject);
                rObj.loadFromSoapObject((SoapObject) properyObject);
                mReturn = rObj;
                continue;
            }
        }
    }
}
