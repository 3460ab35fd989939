/*
 * Common entry point through which callers ask for a SessionInfo, with the result reported through
 * callbacks.
 */
package su.nornetia.meeting.ui.fragment.login.joinEventById.sessionInfoReceiving;

public abstract class SessionInfoReceiverBase {
    public abstract void getSessionInfo(SessionInfoCallbacks callbacks);
}
