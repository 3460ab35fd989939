/*
 * Sends a directory search position, made of a start index and a contact type, as SOAP properties
 * and reads them back by name.
 */
package su.nornetia.meeting.soap.contact.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * Directory to search contacts in, with the index where the next page of results starts.
 */
public class ContactDirectoryDTO extends IvcsDTO {
    public Integer mCurrentIndex;
    public ContactType mContactType;

    public ContactDirectoryDTO() {
    }

    /**
     * The int argument is boxed, so an object built here always has a non-null index and always
     * writes "currentIndex" on save.
     */
    public ContactDirectoryDTO(int aCurrentIndex, ContactType aContactType) {
        mCurrentIndex = aCurrentIndex;
        mContactType = aContactType;
    }

    @Override
    public void saveToSoapObject(SoapObject soapObject) {
        super.saveToSoapObject(soapObject);
        if (mCurrentIndex != null) {
            soapObject.addProperty("currentIndex", mCurrentIndex);
        }
        if (mContactType != null) {
            // The type is sent in its string form and rebuilt with loadFromString on load.
            soapObject.addProperty("contactType", mContactType.saveToString());
        }
    }

    @Override
    public void loadFromSoapObject(SoapObject soapObject) {
        super.loadFromSoapObject(soapObject);
        PropertyInfo pi = new PropertyInfo();
        for (int i = 0; i < soapObject.getPropertyCount(); i++) {
            soapObject.getPropertyInfo(i, pi);
            Object obj = pi.getValue();
            String name = pi.name;
            if (name == null && obj instanceof SoapObject) {
                name = ((SoapObject) obj).getName();
            }
            if ("currentIndex".equals(name)) {
                try {
                    // Text that is not a whole decimal integer, such as "" or "3.5", becomes 0, so
                    // a loaded 0 may also mean unreadable input; "-2" parses to -2.
                    mCurrentIndex = Integer.parseInt(obj.toString());
                } catch (NumberFormatException e) {
                    mCurrentIndex = 0;
                }
            }
            if ("contactType".equals(name)) {
                ContactType contactType = new ContactType();
                contactType.loadFromString(obj.toString());
                mContactType = contactType;
            }
        }
    }
}
