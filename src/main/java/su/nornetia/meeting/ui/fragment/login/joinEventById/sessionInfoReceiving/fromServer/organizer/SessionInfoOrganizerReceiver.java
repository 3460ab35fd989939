/*
 * Server-backed receiver for the organizer path. It reuses the base checks of the id and server
 * text and supplies SessionInfoOrganizerReceiverTask, which queries the conference service of the
 * located Api.
 */
package su.nornetia.meeting.ui.fragment.login.joinEventById.sessionInfoReceiving.fromServer.organizer;

import su.nornetia.meeting.ui.fragment.login.joinEventById.sessionInfoReceiving.SessionInfoCallbacks;
import su.nornetia.meeting.ui.fragment.login.joinEventById.sessionInfoReceiving.fromServer.SessionInfoFromServerReceiverBase;
import su.nornetia.meeting.ui.fragment.login.joinEventById.sessionInfoReceiving.fromServer.SessionInfoReceiverTaskBase;

public class SessionInfoOrganizerReceiver extends SessionInfoFromServerReceiverBase {

    public SessionInfoOrganizerReceiver(String conferenceIdAsText, String serverAsText) {
        super(conferenceIdAsText, serverAsText);
    }

    /**
     * Called only after both checks passed, so conferenceId is already a parsed long.
     */
    @Override
    protected SessionInfoReceiverTaskBase createTask(Long conferenceId, String server, SessionInfoCallbacks callbacks) {
        return new SessionInfoOrganizerReceiverTask(conferenceId, server, callbacks);
    }
}
