/*
 * Request that names a conference template and the contacts to invite. Saving writes the template
 * as one "templateId" element, then one "invitedUsers" element per non-null contact in list order.
 * Loading scans the properties and dispatches on those names, building each nested value through
 * createSoapObject and then filling it with its own loadFromSoapObject.
 */
package su.nornetia.meeting.soap.conference.dto;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class StartNewConference extends ComplexSoapObject {
    public ConferenceTemplateId mTemplateId;
    /**
     * Initialised empty so that a default-constructed instance can be loaded by appending.
     */
    public List<ContactId> mInvitedUsers = new ArrayList<>();

    public StartNewConference() {}

    public StartNewConference(ConferenceTemplateId templateId, List<ContactId> invitedUsers) {

        mTemplateId = templateId;
        mInvitedUsers = invitedUsers;
    }

    @Override
    public void saveToSoapObject(final SoapObject soapObject) {
        super.saveToSoapObject(soapObject);

        if (mTemplateId != null) {
            final SoapObject so = new SoapObject("", "templateId");
            mTemplateId.saveToSoapObject(so);
            soapObject.addSoapObject(so);
        }

        // Two contacts produce two sibling elements with the same name, and a null entry is
        // skipped.
        for (final ContactId obj : mInvitedUsers) {
            if (obj != null) {
                final SoapObject so = new SoapObject("", "invitedUsers");
                obj.saveToSoapObject(so);
                soapObject.addSoapObject(so);
            }
        }

    }

    @Override
    public void loadFromSoapObject(final SoapObject soapObject) {
        super.loadFromSoapObject(soapObject);


        final PropertyInfo pi = new PropertyInfo();
        for (int i = 0, count = soapObject.getPropertyCount(); i < count; i++) {
            soapObject.getPropertyInfo(i, pi);

            final Object value = pi.getValue();
            String name = pi.name;
            if (name == null && value instanceof SoapObject) {
                name = ((SoapObject) value).getName();
            }


            if ("templateId".equals(name)) {
                // A later "templateId" element overwrites an earlier one.
                final ConferenceTemplateId obj = createSoapObject(ConferenceTemplateId.class, (SoapObject) value);
                obj.loadFromSoapObject((SoapObject) value);
                mTemplateId = obj;
            }

            if ("invitedUsers".equals(name)) {
                // Appended without clearing the list first, so repeated loads into one instance
                // accumulate contacts.
                final ContactId obj = createSoapObject(ContactId.class, (SoapObject) value);
                obj.loadFromSoapObject((SoapObject) value);
                mInvitedUsers.add(obj);
            }

        }
    }
}
