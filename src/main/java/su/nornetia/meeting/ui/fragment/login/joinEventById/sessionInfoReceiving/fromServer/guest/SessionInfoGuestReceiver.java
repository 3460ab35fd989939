/*
 * Server-backed receiver for the guest path. It inherits the id and server checks from
 * SessionInfoFromServerReceiverBase and supplies SessionInfoGuestReceiverTask, which queries a
 * login service for the checked server.
 */
package su.nornetia.meeting.ui.fragment.login.joinEventById.sessionInfoReceiving.fromServer.guest;

import su.nornetia.meeting.ui.fragment.login.joinEventById.sessionInfoReceiving.SessionInfoCallbacks;
import su.nornetia.meeting.ui.fragment.login.joinEventById.sessionInfoReceiving.fromServer.SessionInfoFromServerReceiverBase;
import su.nornetia.meeting.ui.fragment.login.joinEventById.sessionInfoReceiving.fromServer.SessionInfoReceiverTaskBase;

public class SessionInfoGuestReceiver extends SessionInfoFromServerReceiverBase {

    public SessionInfoGuestReceiver(String conferenceIdAsText, String serverAsText) {
        super(conferenceIdAsText, serverAsText);
    }

    /**
     * Called only after both the id and the server text passed their checks.
     */
    @Override
    protected SessionInfoReceiverTaskBase createTask(Long conferenceId, String server, SessionInfoCallbacks callbacks) {
        return new SessionInfoGuestReceiverTask(conferenceId, server, callbacks);
    }
}
