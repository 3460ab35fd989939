/*
 * Request body for renaming a document within a conference. It carries the same two fields as
 * Rename and uses the same wire format, but under its own complex type. Non-null fields are
 * written after the ComplexSoapObject parent's data: the identifier as a nested "documentId"
 * object and the name as text. Reading scans all properties in order, so a field absent from the
 * message keeps whatever value it held before.
 */
package su.nornetia.meeting.soap.documents.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

/**
 * Complex type "renameInConference".
 */
public class RenameInConference extends ComplexSoapObject {
    public ResourceIdElement mDocumentId;
    public String mName;

    /**
     * Standard constructor.
     */
    public RenameInConference() {
    }

    /**
     *
     * @param documentId  May be {@code null}.
     * @param name  May be {@code null}.
     */
    public RenameInConference(ResourceIdElement documentId, String name) {
        mDocumentId = documentId;
        mName = name;
    }

    @Override
    public void saveToSoapObject(SoapObject soapObject) {
        super.saveToSoapObject(soapObject);
        if (mDocumentId != null) {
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
                // The value is cast to SoapObject, so documentId is expected as a complex element.
                // The new instance is filled from that element before it is stored.
                ResourceIdElement documentId = createSoapObject(ResourceIdElement.class, (SoapObject) value);
                documentId.loadFromSoapObject((SoapObject) value);
                mDocumentId = documentId;
            }
            if ("name".equals(name)) {
                if (value instanceof SoapObject) {
                    // A complex value in place of text becomes an empty name.
                    mName = "";
                } else {
                    mName = String.valueOf(value.toString());
                }
            }
        }
    }
}
