/*
 * Carries a page of contact search results as two lists and converts it to and from a ksoap2
 * element tree. Saving writes whatever the base class writes, then each contact as its own
 * repeated "contacts" child and each directory as its own repeated "directories" child, with no
 * wrapper element. Loading walks the children once and rebuilds one object per matching child,
 * appending to the lists in message order.
 */
package su.nornetia.meeting.soap.contact.dto;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * Page of found contacts, with the directories and the indexes where the next page starts.
 */
public class MobileContactSearchResultDTO extends IvcsDTO {
    public List<MobileContactDTO> mContacts = new ArrayList<MobileContactDTO>();
    public List<ContactDirectoryDTO> mDirectories = new ArrayList<ContactDirectoryDTO>();

    public MobileContactSearchResultDTO() {
    }

    @Override
    public void saveToSoapObject(SoapObject soapObject) {
        super.saveToSoapObject(soapObject);
        // Null items are skipped, so a list of three with one null writes two elements.
        for (MobileContactDTO item : mContacts) {
            if (item != null) {
                SoapObject contacts = new SoapObject("", "contacts");
                item.saveToSoapObject(contacts);
                soapObject.addSoapObject(contacts);
            }
        }
        for (ContactDirectoryDTO item : mDirectories) {
            if (item != null) {
                SoapObject directories = new SoapObject("", "directories");
                item.saveToSoapObject(directories);
                soapObject.addSoapObject(directories);
            }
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
            // A child with no property name is matched by its element name instead.
            if (name == null && obj instanceof SoapObject) {
                name = ((SoapObject) obj).getName();
            }
            // Items are appended without clearing the lists first, so loading twice into one
            // instance doubles them.
            if ("contacts".equals(name)) {
                MobileContactDTO item = createSoapObject(MobileContactDTO.class, (SoapObject) obj);
                item.loadFromSoapObject((SoapObject) obj);
                mContacts.add(item);
            }
            if ("directories".equals(name)) {
                ContactDirectoryDTO item = createSoapObject(ContactDirectoryDTO.class, (SoapObject) obj);
                item.loadFromSoapObject((SoapObject) obj);
                mDirectories.add(item);
            }
        }
    }
}
