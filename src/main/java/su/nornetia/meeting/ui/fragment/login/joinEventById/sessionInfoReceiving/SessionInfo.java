/*
 * Immutable result of a session lookup: the conference session id, a system token and whether a
 * passcode is needed. Every shown receiver hands it to SessionInfoCallbacks.onSuccess.
 */
package su.nornetia.meeting.ui.fragment.login.joinEventById.sessionInfoReceiving;

public class SessionInfo {
    private final String conferenceSessionId;
    /**
     * Both server tasks store the server's token with a leading "t" added.
     */
    private final String conferenceSystemToken;
    private final Boolean passcodeRequired;

    public SessionInfo(String conferenceSessionId, String conferenceSystemToken, Boolean passcodeRequired) {
        this.conferenceSessionId = conferenceSessionId;
        this.conferenceSystemToken = conferenceSystemToken;
        this.passcodeRequired = passcodeRequired;
    }

    public String getConferenceSessionId() {
        return conferenceSessionId;
    }

    public Boolean isPasscodeRequired() {
        return passcodeRequired;
    }

    public String getConferenceSystemToken() {
        return conferenceSystemToken;
    }
}
