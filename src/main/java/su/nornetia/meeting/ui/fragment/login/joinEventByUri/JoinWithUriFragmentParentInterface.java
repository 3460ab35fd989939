/*
 * Defines the contract between the join-by-link form and its host activity: callbacks for each
 * path the user can take, queries for session, connection and login details, and the result type
 * the loader produces. The form casts its context to this type when attached.
 */
package su.nornetia.meeting.ui.fragment.login.joinEventByUri;

import su.nornetia.meeting.soap.login.dto.MobileConferenceSessionInfoDTO;
import su.nornetia.meeting.soap.login.dto.ProfileDTO;

public interface JoinWithUriFragmentParentInterface {

    void showPermissionRationale(String permission, boolean handleReported);
    void onJoinAsSidSelected();
    void onJoinWithOtherCredentialsSelected();
    void onJoinAsGuestSelected();
    void onJoinWithCurrentCredentialsSelected();
    void onEnterAppSelected();
    void skipJoinWithUriFragment();
    void setConferenceSessionId(String sessionId);

    boolean isLoggedIn();

    String getUserSessionId();
    int getPort();
    JoinWithUriActivity.JoinType getJoinType();
    String getHost();
    String getJoin();
    ProfileDTO getCurrentUserProfileInfo();

    void onGoToSignInByEventId(String userSessionId, String ticket, String host, Boolean passcodeRequired, Boolean guestAllowed);

    void onGoToMainWithError(String error);

    /**
     * Loader result read directly by the form: dto is null on failure, and isRecoverable separates
     * failure kinds. An ApiException in joinFailReason is checked before either.
     */
    class EventInfoResult {

        MobileConferenceSessionInfoDTO dto;
        boolean isRecoverable;
        Object joinFailReason;

        EventInfoResult(MobileConferenceSessionInfoDTO dto, boolean isRecoverable) {
            this.dto = dto;
            this.isRecoverable = isRecoverable;
        }

        private void setError(Object joinFailReason) {
            this.joinFailReason = joinFailReason;
        }
    }
}
