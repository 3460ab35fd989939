/*
 * Request that sets the email address on a contact identified by a ContactId. Saving writes the id
 * as a nested "contactId" element, then the email as a plain "email" property, each only when it
 * is non-null. Loading scans the node's properties, rebuilds the id from its nested element and
 * takes the email as text. Properties with other names are ignored, and a missing one leaves its
 * field unchanged.
 */
package su.nornetia.meeting.soap.contact.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

/**
* Invocation Object UpdatePersonalContactInfos
*/
public class UpdatePersonalContactInfos extends ComplexSoapObject {

    /* Элементы */
    public ContactId mContactId;
    public String mEmail;

    /* Конструкторы */
    public UpdatePersonalContactInfos() {
    }

    /**
     * Either argument may be null. A null argument is left out of the saved request.
     */
    public UpdatePersonalContactInfos(ContactId contactId, String email) {
        mContactId = contactId;
        mEmail = email;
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

        /* Параметр "email" */
        if (mEmail != null) {
            soapObject.addProperty("email", mEmail);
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

            /* Параметр "email" */
            if ("email".equals(propertyName)) {
                // A nested object where text is expected yields an empty email rather than null.
                if (!(propertyValue instanceof SoapObject)) {
                    mEmail = String.valueOf(propertyValue.toString());
                } else {
                    mEmail = "";
                }
            }

        }

    }

}
