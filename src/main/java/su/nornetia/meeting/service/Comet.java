/*
 * Turns one parsed comet XML document into a list of named messages that consumers dispatch on.
 * Only a numberedMessage root yields messages. Each child's local name is looked up in a fixed
 * table that maps element names to event names. Children named bulk are unpacked so that every
 * grandchild whose name ends with "events" becomes a message named by its xsi:type attribute. The
 * string constructor instead wraps a raw string as the name of a single message, and the lookup
 * helpers search the names by substring.
 */
package su.nornetia.meeting.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import su.nornetia.meeting.util.Debug;
import su.nornetia.meeting.util.XML;

public class Comet {

    /**
     * Keys are child element names with any namespace prefix removed; values are the message names
     * given to consumers. Double-brace initialisation fills an anonymous Hashtable subclass once
     * when the class loads. An element not listed here, and not a bulk container, produces no
     * message.
     */
    private static final Map<String, String> PREDEFINED_MESSAGES = new Hashtable<String, String>() {
        {
            put("event_conference_session_participant_action_state_changed_notification_element", "conferenceSessionOnlineParticipantsCountChangedEvent");
            put("event_conference_session_removed", "conferenceSessionRemovedEvent");
            put("event_conference_session_leaved", "conferenceSessionLeaveEvent");
            put("conference_session_finished", "conferenceSessionFinishedEvent");
            put("conference_session_start_online_invitation", "conferenceSessionStartOnlineInvitationEvent");

            put("conference_session_invitation", "conferenceSessionInvitationEvent");
            put("conference_session_changed", "conferenceSessionChangedEvent");
            put("event_conference_created_notification_element", "conferenceCreatedEvent");
            put("event_conference_removed", "conferenceRemovedEvent");
            put("conference_invitation", "conferenceInvitationEvent");
            put("event_conference_removed_notification", "conferenceRemovedNotificationEvent");
            put("invitation_created", "invitationCreatedEvent");
            put("invitation_rejected", "invitationRejectedEvent");
            put("invitation_accepted", "invitationAcceptedEvent");

            put("contact_online_status_change", "contactOnlineEvent");
            put("contact_removed", "contactRemovedEvent");
            put("contact_changed", "contactChangedEvent");
            put("contact_added", "contactAddedEvent");

            put("participant_change_role", "participantChangeRoleEvent");
            put("participant_change_permissions", "participantChangePermissionsEvent");
            put("participant_session_started", "participantSessionStartedEvent");
            put("participant_session_finished", "participantSessionFinishedEvent");
            put("media_participant_state_changed", "mediaParticipantStateChangedEvent");

            put("chat_remove_participant_message", "chatRemoveParticipantMessagesEvent");
            put("chat_message", "chatMessageEvent");
            put("chat_remove_message", "chatRemoveMessageEvent");
            put("chat_cleared", "chatClearedEvent");

            put("presentation_state_change", "presentationStateChangedEvent");

            put("media_room_state_change", "mediaRoomStateChangedEvent");
            put("media_room_stream_change", "mediaRoomStreamChangedEvent");

            put("remove_notification", "removeNotificationEvent");

            put("conference_record_state", "recordStateChangedEvent");

            put("live_conference_session_changed", "liveConferenceSessionChangedEvent");
            put("event_conference_session_participants_added", "conferenceSessionParticipantAddedEvent");
            put("event_conference_session_participant_removed", "conferenceSessionParticipantRemovedEvent");

            put("sms_notification", "smsNotificationEvent");

            put("participant_call_request", "participantCallRequestEvent");
            put("participant_hand_state", "participantHandStateChangedEvent");

            put("inquiry_answer_change", "inquiryAnswerChangeEvent");
            put("inquiry_change", "inquiryChangeEvent");

            put("presentation_pointer_state_change", "presentationPointerStateChangedEvent");

            put("event_document_create", "documentCreateEvent");
            put("event_document_delete", "documentDeleteEvent");
            put("event_document_update", "documentUpdateEvent");

            put("whiteboard_save_change", "saveChangeEvent");

            put("publish_presets_changed", "publishPresetsChangedEvent");

            put("participant_data_changed", "participantDataChangeEvent");

            put("participant_max_media_profile_changed", "participantMaxMediaProfileChanged");

            put("whiteboard_add_book", "addBookEvent");

            put("participant_layout_change_event", "participantLayoutChangeEvent");

            put("layout_change_event", "layoutChangeEvent");

            put("conference_alert_changed", "alertChanged");

            put("forward_to_another_conference_session", "forwardToAnotherConferenceSession");

            put("logout_request", "logoutRequest");
        }
    };

    private final XML xml;
    private final List<Message> messages;

    public Comet(XML xml) {
        this.xml = xml;
        // Messages are extracted once, at construction, and getMessages returns this same list.
        messages = extractMessages(xml);
    }

    /**
     * The string becomes the name of a single message whose payload is the root of a new, separate
     * XML object. The resulting list is immutable.
     */
    public Comet(String xmlAsString) {
        xml = new XML();
        messages = Collections.singletonList(new Message(xmlAsString, xml.root()));
    }

    private List<Message> extractMessages(XML xml) {
        List<Message> list = new ArrayList<>();
        // Any other root yields an empty list rather than an error.
        if (xml.root().name().equals("numberedMessage")) {
            XML.Node numbered = xml.root();
            for (XML.Node node : numbered.nodes()) {
                String name = extractName(node.name());
                Debug.log(Comet.class, "Name      " + name);
                // A bulk child is expanded into its event grandchildren. It then also goes through
                // the table check below, where it adds nothing because bulk is not a key.
                if ("bulk".equals(name)) {
                    for (XML.Node bulkNode : node.nodes()) {
                        // A grandchild needs a name ending in "events" and a non-empty xsi:type.
                        // The type value becomes the message name without any prefix being
                        // stripped.
                        if (bulkNode.name().endsWith("events") && !bulkNode.attr("xsi:type").value().equals("")) {
                            Message message = new Message(bulkNode.attr("xsi:type").value(), bulkNode);
                            String cometName = message.getName();
                            Debug.log(Comet.class, "Add Comet message [" + cometName + "] from event node");
                            list.add(message);
                        }
                    }
                }
                if (PREDEFINED_MESSAGES.containsKey(name)) {
                    Message message = new Message(PREDEFINED_MESSAGES.get(name), node);
                    String cometName = message.getName();
                    Debug.log(Comet.class, "Add Comet message [" + cometName + "] mapped from predefined");
                    list.add(message);
                }
            }
        }
        return list;
    }

    /**
     * Strips everything up to the first colon: "ns2:chat_message" becomes "chat_message" and
     * "a:b:c" becomes "b:c". Names without a colon are returned unchanged.
     */
    private String extractName(String name) {
        return name.contains(":") ? name.substring(name.indexOf(':') + 1) : name;
    }

    public XML getXml() {
        return xml;
    }

    public List<Message> getMessages() {
        return messages;
    }

    /**
     * Matches when the given text appears anywhere in a message name. So "needRefreshEvent" also
     * matches a prefixed xsi:type such as "tns:needRefreshEvent".
     */
    public boolean hasMessagesStartsWith(String name) {
        for (Comet.Message message : getMessages()) {
            String messageName = message.getName();
            if (messageName.contains(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the same substring match as hasMessagesStartsWith, but returns the first matching
     * message in list order, or null when none matches.
     */
    public Comet.Message gasMessagesStartsWith(String name) {
        for (Comet.Message message : getMessages()) {
            String messageName = message.getName();
            if (messageName.contains(name)) {
                return message;
            }
        }
        return null;
    }

    /**
     * A non-static inner class, so each message keeps a reference to its enclosing Comet. The
     * payload is the XML node the message was built from.
     */
    public class Message {
        private final String name;
        private final XML.Node node;

        public Message(String name, XML.Node node) {
            this.name = name;
            this.node = node;
        }

        public String getName() {
            return name;
        }

        public XML.Node getPayload() {
            return node;
        }
    }
}
