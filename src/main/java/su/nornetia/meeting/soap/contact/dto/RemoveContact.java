/*
 * Request to remove contacts, sending the ids as a repeated "contactIds" element. Saving writes
 * one nested element for each non-null id, in list order. Loading appends one ContactId for each
 * matching element. The list starts empty, so a request built with the no-argument constructor
 * sends no ids.
 */
package su.nornetia.meeting.soap.contact.dto;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

/**
* Invocation Object RemoveContact
*/
public class RemoveContact extends ComplexSoapObject {

    /* Элементы */
    public List<ContactId> mContactIds = new ArrayList<ContactId>();

    /* Конструкторы */
    public RemoveContact() {
    }

    /**
     * The caller's list is stored by reference, so later changes to it show in what is saved. It
     * must not be null, since saving iterates it.
     */
    public RemoveContact(List<ContactId> contactIds) {
        mContactIds = contactIds;
    }

    /* Методы */
    @Override
    public void saveToSoapObject(SoapObject soapObject) {
        super.saveToSoapObject(soapObject);

        /* Параметр "contactIds" */
        for (ContactId contactIds : mContactIds) {
            // Null entries are skipped, so [a, null] sends one element.
            if (contactIds != null) {
                SoapObject value = new SoapObject("", "contactIds");
                contactIds.saveToSoapObject(value);
                soapObject.addSoapObject(value);
            }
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
                // An unnamed nested node is matched by its own name.
                propertyName = ((SoapObject) propertyValue).getName();
            }

            /* Параметр "contactIds" */
            if ("contactIds".equals(propertyName)) {
                ContactId contactIds = createSoapObject(ContactId.class, (SoapObject) propertyValue);
                contactIds.loadFromSoapObject((SoapObject) propertyValue);
                // The new id is appended to the existing list, so loading into a reused instance
                // adds to the ids already held.
                mContactIds.add(contactIds);
            }

        }

    }

}
