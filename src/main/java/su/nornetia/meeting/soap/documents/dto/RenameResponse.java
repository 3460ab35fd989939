/*
 * Reply to a rename that carries one FsNodeDTO under the element name "return". Saving nests the
 * node as a child SoapObject when it is set. Loading finds the property named "return", or an
 * unnamed complex property whose element has that name, and rebuilds the node from it.
 */
package su.nornetia.meeting.soap.documents.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

/**
 * Complex type "renameResponse".
 */
public class RenameResponse extends ComplexSoapObject {
    /**
     * Null until a "return" property is loaded or a node is passed to the constructor. Nothing is
     * written while it is null.
     */
    public FsNodeDTO mReturn;

    /**
     * Standard constructor.
     */
    public RenameResponse() {
    }

    /**
     *
     * @param _return  May be {@code null}.
     */
    public RenameResponse(FsNodeDTO _return) {
        mReturn = _return;
    }

    @Override
    public void saveToSoapObject(SoapObject soapObject) {
        super.saveToSoapObject(soapObject);
        if (mReturn != null) {
            SoapObject complexValue = new SoapObject("", "return");
            mReturn.saveToSoapObject(complexValue);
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
            // A later "return" property replaces an earlier one, so the last one wins.
            if ("return".equals(name)) {
                FsNodeDTO returnValue = createSoapObject(FsNodeDTO.class, (SoapObject) value);
                returnValue.loadFromSoapObject((SoapObject) value);
                mReturn = returnValue;
            }
        }
    }
}
