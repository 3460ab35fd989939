/*
 * Permission checks and participant changes for the current session: whether others can be muted,
 * promoted or removed, and removing or inviting participants.
 */
package su.nornetia.meeting.controller.session;

import su.nornetia.meeting.soap.contact.dto.MobileContactDTO;

public interface SessionEditor
{
    boolean isCanMuteSomebody();

    boolean isCanMakeSomebodySpeaker();

    boolean isCanMakeSomebodyModerator();

    boolean isCanBeRemovedFromSession(String profileId);

    void removeParticipants(Iterable<String> profileIds);

    void inviteParticipants(Iterable<MobileContactDTO> contacts, boolean callNow, boolean sendSmsNotification);
}
