/*
 * Request body that sets whether a document's source is public, holding the document identifier
 * and a nullable flag. Saving writes the identifier as a nested "documentId" element and the flag
 * as a plain "isPublic" property, each only when it is set. Loading reads them back by name, so a
 * message that lacks either one keeps that field's current value.
 */
package su.nornetia.meeting.soap.documents.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

/**
 * Complex type "setDocumentSourceIsPublic".
 */
public class SetDocumentSourceIsPublic extends ComplexSoapObject {
    public ResourceIdElement mDocumentId;
    /**
     * A null flag is left out of the message entirely, which differs from sending false.
     */
    public Boolean mIsPublic;

    /**
     * Standard constructor.
     */
    public SetDocumentSourceIsPublic() {
    }

    /**
     *
     * @param documentId  May be {@code null}.
     * @param isPublic  May be {@code null}.
     */
    public SetDocumentSourceIsPublic(ResourceIdElement documentId, Boolean isPublic) {
        mDocumentId = documentId;
        mIsPublic = isPublic;
    }

    @Override
    public void saveToSoapObject(SoapObject soapObject) {
        super.saveToSoapObject(soapObject);
        if (mDocumentId != null) {
            SoapObject complexValue = new SoapObject("", "documentId");
            mDocumentId.saveToSoapObject(complexValue);
            soapObject.addSoapObject(complexValue);
        }
        if (mIsPublic != null) {
            soapObject.addProperty("isPublic", mIsPublic);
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
            // An unnamed complex property falls back to its element name, which is how the nested
            // documentId is found.
            if (name == null && value instanceof SoapObject) {
                name = ((SoapObject) value).getName();
            }
            if ("documentId".equals(name)) {
                ResourceIdElement documentId = createSoapObject(ResourceIdElement.class, (SoapObject) value);
                documentId.loadFromSoapObject((SoapObject) value);
                mDocumentId = documentId;
            }
            if ("isPublic".equals(name)) {
                try {
                    // Only the text "true", in any letter case, loads as true. "1" or "yes" load
                    // as false.
                    mIsPublic = Boolean.parseBoolean(value.toString());
                } catch (NumberFormatException e) {
                    mIsPublic = false;
                }
            }
        }
    }
}
