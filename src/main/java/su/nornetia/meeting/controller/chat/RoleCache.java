package su.nornetia.meeting.controller.chat;

import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import su.nornetia.meeting.soap.ParticipantAggregator;
import su.nornetia.meeting.soap.conference.dto.ConferenceRoleType;

/**
 * Role lookup by participant id, rebuilt from the full participant list each time.
 */
class RoleCache {
    /**
     * Until the first cacheRoles call, every lookup returns GUEST.
     */
    private Map<String, ChatMessage.Role> cachedRoles = Collections.emptyMap();

    public void cacheRoles(List<ParticipantAggregator> participants) {
        // The map is replaced, not merged, so participants no longer listed lose their role.
        // Entries with a null id are skipped.
        cachedRoles = new Hashtable<>();
        for (ParticipantAggregator aggregator : participants) {
            if (aggregator.getId() != null) {
                cachedRoles.put(aggregator.getId(), obtainRole(aggregator));
            }
        }
    }

    /**
     * The highest role wins: moderator, then speaker, then attendee. For example, [ATTENDEE,
     * MODERATOR] gives MODERATOR. With no such role, a participant with a profile id is ATTENDEE
     * and anyone else is GUEST.
     */
    private ChatMessage.Role obtainRole(ParticipantAggregator participant) {
        boolean isModerator = false, isSpeaker = false, isAttendee = false;
        for (ConferenceRoleType role : participant.getRoles()) {
            switch (role.mValue) {
                case MODERATOR:
                    isModerator = true;
                    break;
                case SPEAKER:
                    isSpeaker = true;
                    break;
                case ATTENDEE:
                    isAttendee = true;
                    break;
            }
        }
        if (isModerator) return ChatMessage.Role.MODERATOR;
        if (isSpeaker) return ChatMessage.Role.SPEAKER;
        if (isAttendee) return ChatMessage.Role.ATTENDEE;
        if (participant.getProfileId() != null) return ChatMessage.Role.ATTENDEE;
        return ChatMessage.Role.GUEST;
    }

    /**
     * A null or uncached id is treated as GUEST.
     */
    public ChatMessage.Role getRole(String authorId) {
        if (authorId != null && cachedRoles.containsKey(authorId)) {
            return cachedRoles.get(authorId);
        }
        return ChatMessage.Role.GUEST;
    }
}
