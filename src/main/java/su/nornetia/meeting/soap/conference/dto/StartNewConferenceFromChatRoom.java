/*
 * Request that carries three optional nested ids: template, chat room and subscription. Saving
 * writes each non-null one as a child element in that fixed order. Loading scans all properties
 * once, matches each by element name, and rebuilds the value with createSoapObject followed by its
 * own loadFromSoapObject.
 */
package su.nornetia.meeting.soap.conference.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class StartNewConferenceFromChatRoom extends ComplexSoapObject {
    public ConferenceTemplateId mTemplateId;
    public ChatRoomId mChatRoomId;
    public SubscriptionId mSubscriptionId;

    public StartNewConferenceFromChatRoom() {}

    public StartNewConferenceFromChatRoom(ConferenceTemplateId templateId, ChatRoomId chatRoomId, SubscriptionId subscriptionId) {

        mTemplateId = templateId;
        mChatRoomId = chatRoomId;
        mSubscriptionId = subscriptionId;
    }

    @Override
    public void saveToSoapObject(final SoapObject soapObject) {
        super.saveToSoapObject(soapObject);

        // Each null field is simply left out, so a request with only a chat room id holds one
        // child element.
        if (mTemplateId != null) {
            final SoapObject so = new SoapObject("", "templateId");
            mTemplateId.saveToSoapObject(so);
            soapObject.addSoapObject(so);
        }

        if (mChatRoomId != null) {
            final SoapObject so = new SoapObject("", "chatRoomId");
            mChatRoomId.saveToSoapObject(so);
            soapObject.addSoapObject(so);
        }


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
            // Nested objects without a PropertyInfo name are matched by their own element name.
            if (name == null && value instanceof SoapObject) {
                name = ((SoapObject) value).getName();
            }


            if ("templateId".equals(name)) {
                // A later element with the same name overwrites the earlier value, so the last one
                // wins.
                final ConferenceTemplateId obj = createSoapObject(ConferenceTemplateId.class, (SoapObject) value);
                obj.loadFromSoapObject((SoapObject) value);
                mTemplateId = obj;
            }

            if ("chatRoomId".equals(name)) {
                // The chat room id is handled the same way as the other two fields, and unknown
                // names fall through all three checks and are ignored.
                final ChatRoomId obj = createSoapObject(ChatRoomId.class, (SoapObject) value);
                obj.loadFromSoapObject((SoapObject) value);
                mChatRoomId = obj;
            }

            if ("subscriptionId".equals(name)) {
                final SubscriptionId obj = createSoapObject(SubscriptionId.class, (SoapObject) value);
                obj.loadFromSoapObject((SoapObject) value);
                mSubscriptionId = obj;
            }

        }
    }
}
