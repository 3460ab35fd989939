/*
 * Same shape as the template-plus-invitees request, with one more optional child, a subscription
 * id. Saving emits "templateId", then one "invitedUsers" element per non-null contact, then
 * "subscriptionId", skipping each that is null. Loading walks the properties once and matches each
 * by name, so element order in the input does not matter.
 */
package su.nornetia.meeting.soap.conference.dto;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class StartNewConference2 extends ComplexSoapObject {
    public ConferenceTemplateId mTemplateId;
    /**
     * Starts empty so that loading into a default instance can append contacts directly.
     */
    public List<ContactId> mInvitedUsers = new ArrayList<>();
    public SubscriptionId mSubscriptionId;

    public StartNewConference2() {}

    public StartNewConference2(ConferenceTemplateId templateId, List<ContactId> invitedUsers, SubscriptionId subscriptionId) {

        mTemplateId = templateId;
        mInvitedUsers = invitedUsers;
        mSubscriptionId = subscriptionId;
    }

    @Override
    public void saveToSoapObject(final SoapObject soapObject) {
        super.saveToSoapObject(soapObject);

        if (mTemplateId != null) {
            final SoapObject so = new SoapObject("", "templateId");
            mTemplateId.saveToSoapObject(so);
            soapObject.addSoapObject(so);
        }

        // With contacts [a, null, b], this writes two "invitedUsers" elements, one for a and one
        // for b.
        for (final ContactId obj : mInvitedUsers) {
            if (obj != null) {
                final SoapObject so = new SoapObject("", "invitedUsers");
                obj.saveToSoapObject(so);
                soapObject.addSoapObject(so);
            }
        }


        // Omitted when null rather than sent as an empty element.
        if (mSubscriptionId != null) {
            final SoapObject so = new SoapObject("", "subscriptionId");
            mSubscriptionId.saveToSoapObject(so);
            soapObject.addSoapObject(so);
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
            // Nested objects can arrive with a PropertyInfo that has no name, so the nested
            // element's own name is used instead.
            if (name == null && value instanceof SoapObject) {
                name = ((SoapObject) value).getName();
            }


            if ("templateId".equals(name)) {
                // The created object is filled from the same nested SoapObject it was created
                // from.
                final ConferenceTemplateId obj = createSoapObject(ConferenceTemplateId.class, (SoapObject) value);
                obj.loadFromSoapObject((SoapObject) value);
                mTemplateId = obj;
            }

            if ("invitedUsers".equals(name)) {
                final ContactId obj = createSoapObject(ContactId.class, (SoapObject) value);
                obj.loadFromSoapObject((SoapObject) value);
                // Existing entries are kept, so reloading the same instance appends duplicates.
                mInvitedUsers.add(obj);
            }

            if ("subscriptionId".equals(name)) {
                // If this element repeats, the last one wins.
                final SubscriptionId obj = createSoapObject(SubscriptionId.class, (SoapObject) value);
                obj.loadFromSoapObject((SoapObject) value);
                mSubscriptionId = obj;
            }

        }
    }
}
