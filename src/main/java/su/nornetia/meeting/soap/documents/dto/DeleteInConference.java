/*
 * Request that deletes a document within a conference context, carrying the same nested
 * "documentId" ResourceIdElement as a plain delete. Saving writes the identifier as a child
 * element, and loading rebuilds it from the matching property.
 */
package su.nornetia.meeting.soap.documents.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class DeleteInConference extends ComplexSoapObject {

    public ResourceIdElement mDocumentId;
    public DeleteInConference() {
    }

    public DeleteInConference(ResourceIdElement documentId) {
        mDocumentId = documentId;
    }

    @Override
    public void saveToSoapObject(SoapObject soapObject) {
        super.saveToSoapObject(soapObject);
        // No child is added when the identifier is null.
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
            // Unnamed nested properties are matched through the child object's own element name.
            if (name == null && properyObject instanceof SoapObject) {
                name = ((SoapObject) properyObject).getName();
            }
            // The value must be a SoapObject for the casts; a duplicate "documentId" entry
            // overwrites the earlier identifier.
            if ("documentId".equals(name)) {
                ResourceIdElement rObj = createSoapObject(ResourceIdElement.class, (SoapObject) properyObject);
                rObj.loadFromSoapObject((SoapObject) properyObject);
                mDocumentId = rObj;
                continue;
            }
        }
    }
}
