/*
 * Adds one nested document to the presentation data exchanged over SOAP. Save writes the parent's
 * properties, then the document, if set, as a child element named "document". Load lets the parent
 * read first, then rebuilds the document from any child of that name.
 */
package su.nornetia.meeting.soap.media.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * Document presentation that adds the presented document. The parent's fields are written first.
 */
public class DocumentPresentationDTO extends PresentationDTO {

    public DocumentResourceDto mDocument;

    public DocumentPresentationDTO() {
    }

    @Override
    public void saveToSoapObject(SoapObject aSoapObject) {
        super.saveToSoapObject(aSoapObject);

        // save document
        if (mDocument != null) {
            // The child's name must stay "document" for load to find it again.
            SoapObject mDocumentSoapObject = new SoapObject("", "document");
            mDocument.saveToSoapObject(mDocumentSoapObject);
            aSoapObject.addSoapObject(mDocumentSoapObject);
        }

    }

    @Override
    public void loadFromSoapObject(SoapObject aSoapObject) {
        super.loadFromSoapObject(aSoapObject);

        PropertyInfo info = new PropertyInfo();
        int count = aSoapObject.getPropertyCount();
        for (int i = 0; i < count; i++) {
            aSoapObject.getPropertyInfo(i, info);
            Object val = info.getValue();
            String name = info.name;
            if ((name == null) && (val instanceof SoapObject)) {
                name = ((SoapObject) val).getName();
            }

            if ("document".equals(name)) {
                // The entry is cast to an element, and createSoapObject gives the instance that is
                // then filled from that same element. If "document" repeats, the last one is kept.
                DocumentResourceDto tDocument = createSoapObject(DocumentResourceDto.class, (SoapObject) val);
                tDocument.loadFromSoapObject((SoapObject) val);
                mDocument = tDocument;
            }

        }

    }

}
