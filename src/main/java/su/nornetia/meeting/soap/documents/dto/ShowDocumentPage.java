/*
 * Request body carrying one DocumentStateDTO, the new state of a shown document, as a nested
 * "newState" element. Saving adds that child only when the state is set. Loading looks for it by
 * name and rebuilds the state through createSoapObject and the state's own loadFromSoapObject.
 */
package su.nornetia.meeting.soap.documents.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

/**
 * Complex type "showDocumentPage".
 */
public class ShowDocumentPage extends ComplexSoapObject {
    /**
     * Null when no state was given, or when none was found in a loaded message.
     */
    public DocumentStateDTO mNewState;

    /**
     * Standard constructor.
     */
    public ShowDocumentPage() {
    }

    /**
     *
     * @param newState  May be {@code null}.
     */
    public ShowDocumentPage(DocumentStateDTO newState) {
        mNewState = newState;
    }

    @Override
    public void saveToSoapObject(SoapObject soapObject) {
        super.saveToSoapObject(soapObject);
        if (mNewState != null) {
            SoapObject complexValue = new SoapObject("", "newState");
            mNewState.saveToSoapObject(complexValue);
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
            if ("newState".equals(name)) {
                // newState is expected as a complex element. The new state is filled from it
                // before it replaces the field.
                DocumentStateDTO newState = createSoapObject(DocumentStateDTO.class, (SoapObject) value);
                newState.loadFromSoapObject((SoapObject) value);
                mNewState = newState;
            }
        }
    }
}
