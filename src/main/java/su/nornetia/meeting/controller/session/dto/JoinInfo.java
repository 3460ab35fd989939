/*
 * Value holder pairing a conference session id with a forward token, with no setters; the
 * constructor takes the session id first.
 */
package su.nornetia.meeting.controller.session.dto;

public class JoinInfo {
    private String forwardToken;
    private String conferenceSessionId;

    public JoinInfo(String conferenceSessionId, String forwardToken) {
        this.conferenceSessionId = conferenceSessionId;
        this.forwardToken = forwardToken;
    }

    public String getForwardToken() {
        return forwardToken;
    }

    public String getConferenceSessionId() {
        return conferenceSessionId;
    }
}
