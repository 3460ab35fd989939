/*
 * Request body that names a document by its identifier and gives the DocumentStateDTO to show it
 * with, converting both to and from a ksoap2 SoapObject. Each non-null field is written as its own
 * nested child, "documentId" and "documentStateDTO", after the ComplexSoapObject parent's data.
 * Loading walks every property. For each known name it builds an instance through
 * createSoapObject, fills it from the child with the instance's own loadFromSoapObject, then
 * stores it.
 */
package su.nornetia.meeting.soap.documents.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

/**
 * Complex type "setDemonstrationDocument".
 */
public class SetDemonstrationDocument extends ComplexSoapObject {
    public ResourceIdElement mDocumentId;
    public DocumentStateDTO mDocumentStateDTO;

    /**
     * Standard constructor.
     */
    public SetDemonstrationDocument() {
    }

    /**
     *
     * @param documentId  May be {@code null}.
     * @param documentStateDTO  May be {@code null}.
     */
    public SetDemonstrationDocument(ResourceIdElement documentId, DocumentStateDTO documentStateDTO) {
        mDocumentId = documentId;
        mDocumentStateDTO = documentStateDTO;
    }

    @Override
    public void saveToSoapObject(SoapObject soapObject) {
        super.saveToSoapObject(soapObject);
        if (mDocumentId != null) {
            SoapObject complexValue = new SoapObject("", "documentId");
            mDocumentId.saveToSoapObject(complexValue);
            soapObject.addSoapObject(complexValue);
        }
        if (mDocumentStateDTO != null) {
            // Each child needs its own SoapObject so the two fields stay separate elements. The
            // child name must match the one loadFromSoapObject looks for.
            SoapObject complexValue = new SoapObject("", "documentStateDTO");
            mDocumentStateDTO.saveToSoapObject(complexValue);
            soapObject.addSoapObject(complexValue);
        }
    }

    @Override
    public void loadFromSoapObject(SoapObject soapObject) {
        super.loadFromSoapObject(soapObject);
        PropertyInfo pi = new PropertyInfo();
        for (int i = 0, count = soapObject.getPropertyCount(); i < count; i++) {
            soapObject.getPropertyInfo(i, pi);
            Object value = pi.getValue();
            String name = pi.name;
            if (name == null && value instanceof SoapObject) {
                name = ((SoapObject) value).getName();
            }
            if ("documentId".equals(name)) {
                ResourceIdElement documentId = createSoapObject(ResourceIdElement.class, (SoapObject) value);
                documentId.loadFromSoapObject((SoapObject) value);
                mDocumentId = documentId;
            }
            if ("documentStateDTO".equals(name)) {
                DocumentStateDTO documentStateDTO = createSoapObject(DocumentStateDTO.class, (SoapObject) value);
                // The instance is filled before it is assigned, so the field changes only once the
                // nested load has returned. A repeated element replaces the earlier one.
                documentStateDTO.loadFromSoapObject((SoapObject) value);
                mDocumentStateDTO = documentStateDTO;
            }
        }
    }
}
