/*
 * Request that sets the name on a contact identified by a ContactId. Saving writes the id as a
 * nested "contactId" element, then the name as a plain "name" property, each only when it is
 * non-null. Loading scans the node's properties, rebuilds the id from its nested element and takes
 * the name as text. Properties with other names are ignored, and a missing one leaves its field
 * unchanged.
 */
package su.nornetia.meeting.soap.contact.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

/**
* Invocation Object UpdateNoteContactName
*/
public class UpdateNoteContactName extends ComplexSoapObject {

    /* Элементы */
    public ContactId mContactId;
    public String mName;

    /* Конструкторы */
    public UpdateNoteContactName() {
    }

    /**
     * Either argument may be null. A null argument is left out of the saved request.
     */
    public UpdateNoteContactName(ContactId contactId, String name) {
        mContactId = contactId;
        mName = name;
    }

    /* Методы */
    @Override
    public void saveToSoapObject(SoapObject soapObject) {
        super.saveToSoapObject(soapObject);

        /* Параметр "contactId" */
        if (mContactId != null) {
            // The id fills its own child node, which has an empty namespace and is attached under
            // the name "contactId".
            SoapObject value = new SoapObject("", "contactId");
            mContactId.saveToSoapObject(value);
            soapObject.addSoapObject(value);
        }

        /* Параметр "name" */
        if (mName != null) {
            soapObject.addProperty("name", mName);
        }

    }

    @Override
    public void loadFromSoapObject(SoapObject soapObject) {
        super.loadFromSoapObject(soapObject);

        /* Параметры */
        PropertyInfo propertyInfo = new PropertyInfo();
        for (int i = 0, count = soapObject.getPropertyCount(); i < count; i++) {

            soapObject.getPropertyInfo(i, propertyInfo);

            Object propertyValue = propertyInfo.getValue();

            String propertyName = propertyInfo.name;
            if (propertyName == null && propertyValue instanceof SoapObject) {
                // An unnamed nested node is matched by its own name, so it still reaches the
                // "contactId" branch.
                propertyName = ((SoapObject) propertyValue).getName();
            }

            /* Параметр "contactId" */
            if ("contactId".equals(propertyName)) {
                mContactId = createSoapObject(ContactId.class, (SoapObject) propertyValue);
                mContactId.loadFromSoapObject((SoapObject) propertyValue);
            }

            /* Параметр "name" */
            if ("name".equals(propertyName)) {
                // A nested object where text is expected yields an empty name rather than null.
                if (!(propertyValue instanceof SoapObject)) {
                    mName = String.valueOf(propertyValue.toString());
                } else {
                    mName = "";
                }
            }

        }

    }

}
