/*
 * Request for deleting a document, identified by a ResourceIdElement sent as a nested "documentId"
 * element. Loading searches the properties for that name and rebuilds the identifier from the
 * matching child, ignoring unknown entries.
 */
package su.nornetia.meeting.soap.documents.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class Delete extends ComplexSoapObject {

    public ResourceIdElement mDocumentId;
    public Delete() {
    }

    public Delete(ResourceIdElement documentId) {
        mDocumentId = documentId;
    }

    @Override
    public void saveToSoapObject(SoapObject soapObject) {
        super.saveToSoapObject(soapObject);
        // Omitted entirely when no identifier is set, rather than sending an empty element.
        if (mDocumentId != null) {
            SoapObject documentIdSoapObj = new SoapObject("", "documentId");
            mDocumentId.saveToSoapObject(documentIdSoapObj);
            soapObject.addSoapObject(documentIdSoapObj);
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
            // A nested SoapObject without a property name is matched by its element name.
            if (name == null && properyObject instanceof SoapObject) {
                name = ((SoapObject) properyObject).getName();
            }
            // Each "documentId" match replaces the previous value, so the last one wins. The value
            // must be a SoapObject.
            if ("documentId".equals(name)) {
                ResourceIdElement rObj = createSoapObject(ResourceIdElement.class, (SoapObject) properyObject);
                rObj.loadFromSoapObject((SoapObject) properyObject);
                mDocumentId = rObj;
                continue;
            }
        }
    }
}
