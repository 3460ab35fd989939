/*
 * Holds the DocumentResourceDto result of a document-creation call and converts it to and from a
 * ksoap2 SoapObject tree. Saving nests the result in a child element named "return". Loading scans
 * the incoming properties, finds that child and rebuilds the result from it.
 */
package su.nornetia.meeting.soap.documents.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class CreateDocumentResponse extends ComplexSoapObject {

    public DocumentResourceDto mReturn;
    public CreateDocumentResponse() {
    }

    public CreateDocumentResponse(DocumentResourceDto aReturn) {
        mReturn = aReturn;
    }

    @Override
    public void saveToSoapObject(SoapObject soapObject) {
        super.saveToSoapObject(soapObject);
        // A null result writes no "return" child at all, so a reloaded object keeps mReturn null.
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
            // Nested elements can arrive without a property name, so the child's own element name
            // is used for matching.
            if (name == null && properyObject instanceof SoapObject) {
                name = ((SoapObject) properyObject).getName();
            }
            // A repeated "return" entry replaces the earlier one, so the last one wins. The value
            // must be a SoapObject for the casts below.
            if ("return".equals(name)) {
                DocumentResourceDto rObj = createSoapObject(DocumentResourceDto.class, (SoapObject) properyObject);
                rObj.loadFromSoapObject((SoapObject) properyObject);
                mReturn = rObj;
                continue;
            }
        }
    }
}
