package su.nornetia.meeting.controller.chat;

import android.app.Application;
import android.content.res.Resources;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import su.nornetia.meeting.R;
import su.nornetia.meeting.api.Api;
import su.nornetia.meeting.api.ApiException;
import su.nornetia.meeting.controller.session.SessionController;
import su.nornetia.meeting.controller.session.SessionModel;
import su.nornetia.meeting.service.Comet;
import su.nornetia.meeting.soap.chat.ChatWebServiceSoapBinding;
import su.nornetia.meeting.soap.chat.dto.ChatMessageId;
import su.nornetia.meeting.soap.chat.dto.ConferenceSessionId;
import su.nornetia.meeting.soap.chat.dto.ConferenceSessionParticipantId;
import su.nornetia.meeting.soap.chat.dto.LoadChatHistory;
import su.nornetia.meeting.soap.chat.dto.MobileChatMessageDTO;
import su.nornetia.meeting.soap.chat.dto.ModerateMessage;
import su.nornetia.meeting.soap.chat.dto.ModerateMessageResponse;
import su.nornetia.meeting.soap.chat.dto.ProfileId;
import su.nornetia.meeting.soap.chat.dto.RemoveAllMessages;
import su.nornetia.meeting.soap.chat.dto.RemoveAllMessagesResponse;
import su.nornetia.meeting.soap.chat.dto.RemoveConferenceSessionMessages;
import su.nornetia.meeting.soap.chat.dto.RemoveConferenceSessionMessagesResponse;
import su.nornetia.meeting.soap.chat.dto.RemoveMessage;
import su.nornetia.meeting.soap.chat.dto.RemoveMessageResponse;
import su.nornetia.meeting.soap.chat.dto.SendChatMessage;
import su.nornetia.meeting.ui.fragment.video.controls.ChatButtonController;
import su.nornetia.meeting.util.Debug;
import su.nornetia.meeting.util.EventDispatcher;
import su.nornetia.meeting.util.Locator;
import su.nornetia.meeting.util.Strings;
import su.nornetia.meeting.util.XML;
import su.nornetia.meeting.util.sosm.SosmDataBuilder;

/**
 * Holds the chat as a list sorted by send time plus a map from message id to the same ChatMessage
 * objects. Inserts and removals build a new list and swap it in, so a list already returned by
 * getMessages is never structurally changed later; only flags on its elements change.
 */
public class ChatControllerImpl implements ChatController, SessionController.Listener, Api.CometListener {
    private final RoleCache roleCache = new RoleCache();
    private final Map<String, ChatMessage> messageMap = new HashMap<>();
    private List<ChatMessage> messages = new ArrayList<>();
    private EventDispatcher<ChatController.Listener> eventDispatcher = new EventDispatcher<>();
    private boolean isVisible = true;
    private ChatController.State state = ChatController.State.IDLE;
    private SessionController.State previousState;
    private String messageDraft;
    private String messageRecipientId;
    private boolean isScrolledToTheBottom;

    public ChatControllerImpl() {
        // Registered as a weak listener, so the session controller does not keep this object
        // alive.
        Locator.locate(SessionController.class).addWeakListener(this);
        Locator.locate(Api.class).addCometListener(this);
    }

    @Override
    public void setMessageDraft(String messageDraft) {
        this.messageDraft = messageDraft;
    }

    @Override
    public String getMessageDraft() {
        return messageDraft;
    }

    @Override
    public void setMessageRecipientId(String id) {
        this.messageRecipientId = id;
        for (ChatController.Listener listener : eventDispatcher) {
            listener.onRecipientChanged(this);
        }
    }

    @Override
    public String getMessageRecipientId() {
        return messageRecipientId;
    }

    @Override
    public void onSessionStateChanged(SessionController controller, Object payload) {
        switch (controller.getStateType()) {
            case ACTIVE:
                // Reaching ACTIVE from UPDATE keeps the current chat. Reaching it from any other
                // state, including the very first change when previousState is null, reloads the
                // full history.
                if (!(previousState == SessionController.State.UPDATE)) {
                    new LoadChatAsyncTask().execute();
                }
                break;
            // Leaving the session drops the unsent draft and all messages, and tells listeners the
            // set changed.
            case IDLE:
                messageDraft = null;
                onChatCleared();
                break;
        }
        // Recorded after the switch, so the UPDATE check above compares against the state before
        // this change.
        previousState = controller.getStateType();
    }

    @Override
    public void onModelChanged(SessionModel model, int modelChanges) {
        if (model == null) return;
        // bit 4 marks a change of the participant list
        if ((modelChanges & 4) > 0) {
            // Rebuilds every role from the full participant list, then notifies so role labels on
            // existing messages are redrawn.
            roleCache.cacheRoles(model.getParticipants());
            notifySomeMessageChanged();
        }
    }

    @Override
    public boolean onCometArrived(Comet comet) {
        // Events are handled in arrival order. Names not listed here are ignored.
        for (Comet.Message message : comet.getMessages()) {
            String name = message.getName();
            if ("chatMessageEvent".equals(name)) {
                onChatMessageReceived(message);
            } else if ("chatRemoveMessageEvent".equals(name)) {
                onChatMessageRemoved(message);
            } else if ("chatClearedEvent".equals(name)) {
                onChatCleared();
            } else if ("chatRemoveParticipantMessagesEvent".equals(name)) {
                onParticipantMessagesRemoved(message);
            } else if ("participantDataChangeEvent".equals(name)) {
                onParticipantDataChange(message);
            }
        }
        return false;
    }

    /**
     * Renames the author of every stored message from that participant id. Map values are the same
     * objects as the list, so the list sees the new name too. Listeners are notified only if at
     * least one message matched.
     */
    private void onParticipantDataChange(Comet.Message message) {
        XML.Node payload = message.getPayload();
        String id = payload.node("participantId").node("id").value();
        String name = payload.node("name").value();

        boolean isAnyMessageChanged = false;
        for (ChatMessage chatMessage : messageMap.values()) {
            MobileChatMessageDTO dto = chatMessage.getDto();
            if (dto.mAuthorId.mId.equals(id)) {
                chatMessage.getDto().mAuthorName = name;
                isAnyMessageChanged = true;
            }
        }

        if (isAnyMessageChanged) {
            notifySomeMessageChanged();
        }
    }

    /**
     * Payloads with an empty participant or initiator id are ignored.
     */
    private void onParticipantMessagesRemoved(Comet.Message message) {
        XML.Node payload = message.getPayload();
        String efPartipantId = payload.node("participantId").node("id").value();
        String efInitiatorId = payload.node("initiator").node("id").value();

        if (Strings.isNullOrEmpty(efPartipantId) || Strings.isNullOrEmpty(efInitiatorId)) return;

        //обновить messages
        List<ChatMessage> messagesFromParticipant = new ArrayList<>();
        // Matches are collected before branching. removeAll below relies on ChatMessage.equals,
        // which compares message ids.
        for (ChatMessage chatMessage : messages) {
            MobileChatMessageDTO dto = chatMessage.getDto();
            if (efPartipantId.equals(dto.mAuthorId.mId)) {
                messagesFromParticipant.add(chatMessage);
            }
        }

        // If someone else removed the current user's messages, they stay visible to that user,
        // marked blocked, moderated and deleted. In every other case they are removed from both
        // the map and the list.
        if (isCurrentParticipantId(efPartipantId) && !isCurrentParticipantId(efInitiatorId)) {
            for (ChatMessage aMessagesFromParticipant : messagesFromParticipant) {
                ChatMessage chatMessage = aMessagesFromParticipant;
                MobileChatMessageDTO dto = chatMessage.getDto();
                dto.mBlocked = true;
                dto.mModerated = true;
                chatMessage.setDeleted(true);
            }
            notifySomeMessageChanged();
        } else {
            //обновить сообщения
            Iterator<Map.Entry<String, ChatMessage>> it = messageMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, ChatMessage> entry = it.next();
                ChatMessage chatMessage = entry.getValue();
                MobileChatMessageDTO dto = chatMessage.getDto();
                if (efPartipantId.equals(dto.mAuthorId.mId)) {
                    it.remove();
                }
            }
            List<ChatMessage> updatedMessages = new ArrayList<>();
            updatedMessages.addAll(messages);
            updatedMessages.removeAll(messagesFromParticipant);

            // A new list is swapped in instead of editing the one already handed to listeners.
            messages = updatedMessages;
            notifyMessageSetChanged();
        }
    }

    private boolean isCurrentParticipantId(String efPartipantId) {
        SessionModel model = Locator.locate(SessionController.class).getModel();
        return model != null && model.isCurrentParticipantId(efPartipantId);
    }

    private boolean isCurrentParticipantModerator() {
        SessionModel model = Locator.locate(SessionController.class).getModel();
        return model != null && model.getUserParticipant().isModerator();
    }

    /**
     * clearChat does not notify; this wrapper adds the notification.
     */
    private void onChatCleared() {
        clearChat();
        notifyMessageSetChanged();
    }

    private void clearChat() {
        messages = new ArrayList<>();
        messageMap.clear();
    }

    /**
     * Removal of one message. Empty ids and unknown message ids are ignored.
     */
    private void onChatMessageRemoved(Comet.Message message) {
        XML.Node payload = message.getPayload();
        String efMessageId = payload.node("chatMessageId").node("id").value();
        String efParticipantId = payload.node("owner").node("id").value();
        String efInitiatorId = payload.node("initiator").node("id").value();

        if (Strings.isNullOrEmpty(efMessageId) ||
                Strings.isNullOrEmpty(efParticipantId) ||
                Strings.isNullOrEmpty(efInitiatorId)) {
            return;
        }

        if (!messageMap.containsKey(efMessageId)) {
            return;
        }
        // The same rule applies as for participant removal: the current user's own message,
        // removed by someone else, is only flagged. Otherwise it is dropped.
        if (isCurrentParticipantId(efParticipantId) && !isCurrentParticipantId(efInitiatorId)) {
            ChatMessage chatMessage = messageMap.get(efMessageId);
            chatMessage.getDto().mModerated = true;
            chatMessage.setDeleted(true);
            notifySomeMessageChanged();
        } else {
            ChatMessage messageToRemove = messageMap.remove(efMessageId);
            List<ChatMessage> updatedList = new ArrayList<>();
            for (ChatMessage message1 : messages) {
                // Compared by identity, because the map and the list share the same instances.
                if(message1 != messageToRemove) {
                    updatedList.add(message1);
                }
            }
            messages = updatedList;
            notifyMessageSetChanged();
        }

    }

    private void onChatMessageReceived(Comet.Message message) {
        insertMessages(parseIncomingChatMessage(message));
    }

    /**
     * A payload without an inner message id is rejected with NullPointerException before any field
     * is set. The text is trimmed. Each flag is true only for a case-insensitive "true"; any other
     * value gives false.
     */
    private MobileChatMessageDTO parseIncomingChatMessage(Comet.Message message) {
        MobileChatMessageDTO messageDto = new MobileChatMessageDTO();
        XML.Node payload = message.getPayload();
        XML.Node soapDto = payload.node("chatMessageDTO");
        XML.Node idNode = soapDto.node("id");

        if (!idNode.node("id").exists()) {
            throw new NullPointerException("id");
        }
        messageDto.mId = new ChatMessageId();
        messageDto.mId.mId = idNode.node("id").value();
        messageDto.mConferenceSessionId = new ConferenceSessionId();
        messageDto.mConferenceSessionId.mId = soapDto.node("conferenceSessionId").node("id").value();
        messageDto.mAuthorId = new ConferenceSessionParticipantId();
        messageDto.mAuthorId.mId = soapDto.node("authorId").node("id").value();
        messageDto.mAuthorProfileId = new ProfileId();
        messageDto.mAuthorProfileId.mId = soapDto.node("authorProfileId").node("id").value();
        messageDto.mAuthorName = soapDto.node("authorName").value();
        messageDto.mColor = soapDto.node("color").value();
        messageDto.mMessage = soapDto.node("message").value().trim();
        messageDto.mSendDate = soapDto.node("sendDate").value();
        messageDto.mModerated = "true".equalsIgnoreCase(soapDto.node("moderated").value());
        messageDto.mBlocked = "true".equalsIgnoreCase(soapDto.node("blocked").value());
        messageDto.mShowName = "true".equalsIgnoreCase(soapDto.node("showName").value());
        messageDto.mTargetName = soapDto.node("targetName").value();
        return messageDto;
    }

    /**
     * Returns count of messages inserted into the chat.
     */
    private int insertMessages(MobileChatMessageDTO... messagesDto) {
        // Sized for the worst case, where every DTO is new.
        ArrayList<ChatMessage> updatedMessages = new ArrayList<>(messagesDto.length + messages.size());
        updatedMessages.addAll(messages);
        int insertedMessagesCount = 0;
        for (MobileChatMessageDTO messageDTO : messagesDto) {
            String id = messageDTO.mId.mId;
            if (messageMap.containsKey(id)) {
                MobileChatMessageDTO dto = messageMap.get(id).getDto();
                dto.mBlocked = messageDTO.mBlocked;
                dto.mModerated = messageDTO.mModerated;
            } else {
                //new message
                ChatMessage message = new ChatMessage(messageDTO);
                // A new message counts as read only if the chat is visible and scrolled to the
                // bottom at that moment.
                message.setRead(isVisible && isScrolledToTheBottom);
                messageMap.put(id, message);
                ++insertedMessagesCount;
                updatedMessages.add(message);
            }
        }
        if (insertedMessagesCount > 0) {
            // The list is re-sorted and replaced only when something new was added. A flag-only
            // update keeps the current list and sends the lighter someMessageChanged event.
            Collections.sort(updatedMessages);
            messages = updatedMessages;
            notifyMessageSetChanged();
        } else {
            notifySomeMessageChanged();
        }
        return insertedMessagesCount;
    }

    @Override
    public ChatMessage.Role getParticipantRole(String id) {
        return roleCache.getRole(id);
    }

    @Override
    public void addListener(ChatController.Listener listener) {
        eventDispatcher.addWeakListener(listener);
    }

    @Override
    public void removeListener(ChatController.Listener listener) {
        eventDispatcher.removeListener(listener);
    }

    private void notifySomeMessageChanged() {
        for (ChatController.Listener listener : eventDispatcher) {
            listener.onSomeMessageChanged(this);
        }
    }

    private void notifyMessageSetChanged() {
        for (ChatController.Listener listener : eventDispatcher) {
            listener.onMessageSetChanged(this);
        }
    }

    private void notifyMessageSent(boolean messageSent) {
        for (ChatController.Listener listener : eventDispatcher) {
            listener.onMessageSent(messageSent);
        }
    }

    private void notifyStateChanged() {
        for (ChatController.Listener listener : eventDispatcher) {
            listener.onChatControllerStateChanged(this);
        }
    }

    /**
     * Only the chat button listener is told, so the unread counter updates without redrawing the
     * message list.
     */
    private void updateChatButtonCounter() {
        for (ChatController.Listener listener : eventDispatcher) {
            if(listener instanceof ChatButtonController) {
                listener.onSomeMessageChanged(this);
            }
        }
    }

    @Override
    public List<ChatMessage> getMessages() {
        // Returns the live reference. It is replaced rather than edited when messages are added or
        // removed.
        return messages;
    }

    /**
     * Marks every message read and returns true if at least one was unread before.
     */
    private boolean markAllMessagesAsRead() {
        boolean isAnyMessageWasUnread = false;
        for (ChatMessage message : messages) {
            isAnyMessageWasUnread |= !message.isRead();
            message.setRead(true);
        }
        return isAnyMessageWasUnread;
    }

    /**
     * Messages become read only when the chat is both visible and scrolled to the bottom.
     * Listeners are notified only if something actually changed.
     */
    @Override
    public void setVisible(boolean isVisible) {
        this.isVisible = isVisible;
        if (isVisible && isScrolledToTheBottom) {
            if(markAllMessagesAsRead()) {
                notifySomeMessageChanged();
            }
        }
    }

    @Override
    public void setIsScrolledToTheBottom(boolean isScrolledToTheBottom) {
        // Only records the position. Read state is applied on the next setVisible call or the next
        // insert.
        this.isScrolledToTheBottom = isScrolledToTheBottom;
    }

    @Override
    public void setReadMessages(List<ChatMessage> messages) {
        for (ChatMessage message : messages) {
            message.setRead(true);
        }
        updateChatButtonCounter();
    }

    @Override
    public int getUnreadMessagesCount() {
        int unreadMessages = 0;
        for (ChatMessage message : messages) {
            if (!message.isRead()) {
                ++unreadMessages;
            }
        }
        return unreadMessages;
    }

    @Override
    public ChatController.State getState() {
        return state;
    }

    @Override
    public void sendMessageDraft() {
        // A null or empty draft sends nothing. Whitespace-only text is still sent.
        if (!Strings.isNullOrEmpty(messageDraft)) {
            // The recipient is read at call time. A null recipient sends the message without one.
            new SendMessageTask().execute(messageDraft, messageRecipientId);
        }
    }

    private void setState(ChatController.State state) {
        this.state = state;
        notifyStateChanged();
    }

    @Override
    public void removeAllMessagesFromAuthor(ConferenceSessionParticipantId authorID, boolean disablePublish) {
        new RemoveAllMessagesTask(disablePublish).execute(authorID);
    }

    @Override
    public void removeMessage(ChatMessageId messageId) {
        new RemoveMessageTask().execute(messageId);
    }

    @Override
    public void moderateMessage(ChatMessageId messageId, boolean isModerated) {
        new ModerateMessageTask(messageId, isModerated).execute();
    }

    @Override
    public void removeAllConferenceSessionMessages(ConferenceSessionId conferenceSessionId) {
        new RemoveAllConferenceSessionMessagesTask(conferenceSessionId).execute();
    }

    /**
     * Static, so it holds no reference to the controller. Its response is never applied to the
     * local chat, and a failure becomes a null result that nobody reads.
     */
    private static class RemoveAllConferenceSessionMessagesTask extends AsyncTask<Void, Void, RemoveConferenceSessionMessagesResponse> {
        private ConferenceSessionId mConferenceSessionId;

        public RemoveAllConferenceSessionMessagesTask(ConferenceSessionId id) {
            mConferenceSessionId = id;
        }

        @Override
        protected RemoveConferenceSessionMessagesResponse doInBackground(Void... params) {
            Api api = Locator.locate(Api.class);
            String id = mConferenceSessionId.mId;
            Debug.log(RemoveAllConferenceSessionMessagesTask.class, "Removing all chat messages for session=" + id);
            RemoveConferenceSessionMessages request = new RemoveConferenceSessionMessages(mConferenceSessionId);
            RemoveConferenceSessionMessagesResponse response;
            try {
                response = api.getChatService().removeConferenceSessionMessages(request);
            } catch (ApiException | InterruptedException e) {
                Debug.log(e);
                if (e instanceof InterruptedException) {
                    Thread.currentThread().interrupt();
                }
                response = null;
            }
            return response;
        }
    }

    /**
     * The response is discarded, and the local chat is not changed here.
     */
    private static class ModerateMessageTask extends AsyncTask<Void, Void, ModerateMessageResponse> {
        private ChatMessageId mChatMessageId;
        private boolean mIsModerated;

        public ModerateMessageTask(ChatMessageId chatMessageId, boolean isModerated) {
            this.mChatMessageId = chatMessageId;
            this.mIsModerated = isModerated;
        }

        @Override
        protected ModerateMessageResponse doInBackground(Void... params) {
            Api api = Locator.locate(Api.class);
            String messageId = mChatMessageId.mId;
            boolean isModerated = mIsModerated;
            Debug.log(ModerateMessageTask.class, "Sending moderate request for message with id=" + messageId + " with moderated value=" + isModerated);
            ModerateMessage request = new ModerateMessage(mChatMessageId, mIsModerated);
            ModerateMessageResponse response;
            try {
                response = api.getChatService().moderateMessage(request);
            } catch (ApiException e) {
                Debug.log(e);
                response = null;
            } catch (InterruptedException e) {
                Debug.log(e);
                response = null;
            }
            return response;
        }

        @Override
        protected void onPostExecute(ModerateMessageResponse response) {
        }
    }

    /**
     * Expects exactly one id; only params[0] is read.
     */
    private static class RemoveMessageTask extends AsyncTask<ChatMessageId, Void, RemoveMessageResponse> {
        @Override
        protected RemoveMessageResponse doInBackground(ChatMessageId... params) {
            ChatMessageId messageId = params[0];
            Api api = Locator.locate(Api.class);
            String id = messageId.mId;
            Debug.log(RemoveMessageTask.class, "Removing chat message with id=" + id);
            RemoveMessage request = new RemoveMessage(messageId);
            RemoveMessageResponse response;
            try {
                response = api.getChatService().removeMessage(request);
            } catch (ApiException e) {
                Debug.log(e);
                response = null;
            } catch (InterruptedException e) {
                Debug.log(e);
                response = null;
            }
            return response;
        }

        @Override
        protected void onPostExecute(RemoveMessageResponse response) {

        }
    }

    /**
     * Sends the author id together with the disable-publication flag. The local chat is not
     * changed here.
     */
    private static class RemoveAllMessagesTask extends AsyncTask<ConferenceSessionParticipantId, Void, RemoveAllMessagesResponse> {
        private boolean mDisablePublication;

        public RemoveAllMessagesTask(boolean disablePublish) {
            mDisablePublication = disablePublish;
        }

        @Override
        protected RemoveAllMessagesResponse doInBackground(ConferenceSessionParticipantId... params) {
            ConferenceSessionParticipantId participantId = params[0];
            Debug.log(RemoveAllMessagesTask.class, "Removing all chat messages for authorId=" + participantId.mId);
            Api api = Locator.locate(Api.class);
            RemoveAllMessages request = new RemoveAllMessages(participantId, mDisablePublication);
            RemoveAllMessagesResponse response;
            try {
                response = api.getChatService().removeAllMessages(request);
            } catch (ApiException e) {
                Debug.log(e);
                response = null;
            } catch (InterruptedException e) {
                Debug.log(e);
                response = null;
            }
            return response;
        }

        @Override
        protected void onPostExecute(RemoveAllMessagesResponse response) {

        }
    }

    /**
     * Not static, because onPostExecute touches the draft and the listeners. A non-null result
     * means the send succeeded.
     */
    private class SendMessageTask extends AsyncTask<String, Void, Object> {
        @Override
        protected Object doInBackground(String... params) {
            try {
                ConferenceSessionParticipantId recipientId = null;
                if (params[1] != null) {
                    recipientId = new ConferenceSessionParticipantId();
                    recipientId.mId = params[1];
                }
                String draft = params[0];
                Debug.log(SendMessageTask.class, "Sending message \"" + draft + "\"");
                ChatWebServiceSoapBinding service = Locator.locate(Api.class).getChatService();
                final Resources resources = Locator.locate(Application.class).getResources();
                final boolean enableSosm = resources.getBoolean(R.bool.enableSosm);

                // When the resource flag is set, the extra header is built from the profile id and
                // the message text before sending.
                if (enableSosm) {
                    String sosmHeaderContent = SosmDataBuilder.getHeaderForSendChatMessage(Locator.locate(Api.class).getProfileInfo().mId.mId, params[0]);
                    service.setSosmHeaderContent(sosmHeaderContent);
                    service.setCookieHeader();
                }
                SendChatMessage message = new SendChatMessage(params[0], recipientId);
                service.sendChatMessage(message);
                Debug.log(SendMessageTask.class, "Message \"" + draft + "\" sent");
                // Any non-null value signals success; the sent text is compared with the draft.
                return params;
            } catch (InterruptedException e) {
                return null;
            } catch (ApiException e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Object messageSent) {
            // Runs on the UI thread. The draft is cleared only if this text was sent and was not
            // changed meanwhile, and listeners learn the result through onMessageSent.
            if (messageSent != null && ((String[]) messageSent)[0].equals(messageDraft)) {
                messageDraft = null;
            }
            notifyMessageSent(messageSent != null);
        }
    }

    /**
     * Replaces the whole chat with the server history. LOADING is set on the UI thread before the
     * request runs.
     */
    private class LoadChatAsyncTask extends AsyncTask<Void, Void, List<MobileChatMessageDTO>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            setState(ChatController.State.LOADING);
        }

        @Override
        protected List<MobileChatMessageDTO> doInBackground(Void... params) {
            try {
                LoadChatHistory request = new LoadChatHistory();
                return Locator.locate(Api.class).getChatService().loadChatHistory(request).mReturn;
            } catch (ApiException e) {
                return null;
            } catch (InterruptedException e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<MobileChatMessageDTO> chatMessageDTOList) {
            // Clears first, so the history replaces the chat instead of merging with it. Comet
            // messages that arrived during the load are dropped unless the history contains them
            // too. On failure the chat ends up empty with state IDLE.
            clearChat();
            setState(ChatController.State.IDLE);
            if (chatMessageDTOList != null) {
                insertMessages(chatMessageDTOList.toArray(new MobileChatMessageDTO[chatMessageDTOList.size()]));
                // Loaded history counts as read, so it never adds to the unread count.
                markAllMessagesAsRead();
            }

            // Sent even when loading failed, so listeners redraw the emptied chat.
            notifyMessageSetChanged();
        }
    }
}
