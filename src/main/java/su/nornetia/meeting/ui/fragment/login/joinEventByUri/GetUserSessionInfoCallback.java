/*
 * Receives the session info fetched by GetUserSessionInfoTask, or null when that request failed.
 */
package su.nornetia.meeting.ui.fragment.login.joinEventByUri;

import su.nornetia.meeting.soap.login.dto.UserSessionInfoDTO;

public interface GetUserSessionInfoCallback {
    void onReceived(UserSessionInfoDTO userSessionInfo);
}
