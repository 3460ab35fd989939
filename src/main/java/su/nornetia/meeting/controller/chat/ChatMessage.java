package su.nornetia.meeting.controller.chat;

import su.nornetia.meeting.R;
import su.nornetia.meeting.soap.chat.dto.MobileChatMessageDTO;
import su.nornetia.meeting.util.IVCSCalendar;

/**
 * Ordered by send time, while equality and hash use the message id. Two different messages with
 * the same send time therefore compare as 0 without being equal.
 */
public class ChatMessage implements Comparable<ChatMessage> {
    private MobileChatMessageDTO dto;
    private IVCSCalendar sendTime;
    private boolean isDeleted;
    private boolean isRead;

    public ChatMessage(MobileChatMessageDTO dto) {
        this.dto = dto;
        // Send time is parsed once, so later changes to mSendDate do not affect ordering.
        sendTime = IVCSCalendar.fromSoapTime(dto.mSendDate);
    }

    public MobileChatMessageDTO getDto() {
        return dto;
    }

    @Override
    public int compareTo(ChatMessage message) {
        return sendTime.compareTo(message.sendTime);
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    public void setDeleted(boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean isRead) {
        this.isRead = isRead;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof ChatMessage) {
            return dto.mId.mId.equals(((ChatMessage) o).dto.mId.mId);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return dto.mId.mId.hashCode();
    }

    /**
     * Only moderators and speakers carry a label resource. 0 marks roles that have no label.
     */
    public enum Role {
        MODERATOR(R.string.moderator),
        SPEAKER(R.string.speaker),
        ATTENDEE(0),
        GUEST(0);

        private final int nameStringResourceId;

        public int getNameStringResourceId() {
            return nameStringResourceId;
        }

        Role(int nameStringResourceId) {
            this.nameStringResourceId = nameStringResourceId;
        }
    }
}
