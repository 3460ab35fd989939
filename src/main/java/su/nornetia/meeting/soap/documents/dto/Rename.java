/*
 * Request body for renaming a document: it pairs a document identifier with the new name and moves
 * both to and from a ksoap2 SoapObject. Saving nests the identifier as its own "documentId" child
 * object and adds the name as a plain property, and it skips either one when it is null. Loading
 * walks every property and rebuilds the identifier through createSoapObject and the identifier's
 * own loadFromSoapObject.
 */
package su.nornetia.meeting.soap.documents.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

/**
 * Complex type "rename".
 */
public class Rename extends ComplexSoapObject {
    public ResourceIdElement mDocumentId;
    public String mName;

    /**
     * Standard constructor.
     */
    public Rename() {
    }

    /**
     *
     * @param documentId  May be {@code null}.
     * @param name  May be {@code null}.
     */
    public Rename(ResourceIdElement documentId, String name) {
        mDocumentId = documentId;
        mName = name;
    }

    @Override
    public void saveToSoapObject(SoapObject soapObject) {
        super.saveToSoapObject(soapObject);
        if (mDocumentId != null) {
            // The child is created with an empty namespace and the name "documentId", which is the
            // name loadFromSoapObject matches on.
            SoapObject complexValue = new SoapObject("", "documentId");
            mDocumentId.saveToSoapObject(complexValue);
            soapObject.addSoapObject(complexValue);
        }
        if (mName != null) {
            soapObject.addProperty("name", mName);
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
            if ("name".equals(name)) {
                if (value instanceof SoapObject) {
                    // A name that arrives as a complex element instead of text is stored as an
                    // empty string.
                    mName = "";
                } else {
                    mName = String.valueOf(value.toString());
                }
            }
        }
    }
}
