/*
 * Controller contract for chat: the message list, the unread count, read marking, the scroll
 * position, visibility, the recipient and draft, and removal and moderation by session, author or
 * message id. Observers add a Listener to receive callbacks for state, message-set, recipient and
 * single-message changes, plus a send result.
 */
package su.nornetia.meeting.controller.chat;

import java.util.List;

import su.nornetia.meeting.soap.chat.dto.ChatMessageId;
import su.nornetia.meeting.soap.chat.dto.ConferenceSessionId;
import su.nornetia.meeting.soap.chat.dto.ConferenceSessionParticipantId;

public interface ChatController {

	enum State {
		IDLE,
		LOADING
	}

	interface Listener {
		void onChatControllerStateChanged(ChatController sender);

		void onMessageSetChanged(ChatController sender);

		void onRecipientChanged(ChatController sender);

		void onSomeMessageChanged(ChatController sender);

		/**
		 * Unlike the other callbacks, this one carries no sender, only a success flag.
		 */
		void onMessageSent(boolean success);
	}

	void addListener(Listener listener);

	void removeListener(Listener listener);

	State getState();

	int getUnreadMessagesCount();

	void setReadMessages(List<ChatMessage> messages);

	void setIsScrolledToTheBottom(boolean isScrolledToTheBottom);

	List<ChatMessage> getMessages();

	ChatMessage.Role getParticipantRole(String participant);

	void setVisible(boolean isVisible);

	String getMessageRecipientId();
	void setMessageRecipientId(String participantId);

	String getMessageDraft();
	void setMessageDraft(String messageDraft);

	void sendMessageDraft();

	void removeAllConferenceSessionMessages(ConferenceSessionId sessionId);
	/**
	 * The extra boolean widens the removal to include all public messages.
	 */
	void removeAllMessagesFromAuthor(ConferenceSessionParticipantId authorParticipantId, boolean includeAllPublicMessages);
	void removeMessage(ChatMessageId messageId);
	void moderateMessage(ChatMessageId messageId, boolean isApproved);
}
