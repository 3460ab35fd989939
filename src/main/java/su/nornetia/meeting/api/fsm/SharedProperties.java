/*
 * Holds the data that every state of one supervisor shares: credentials, the current session, the
 * last API exception, the user-intent flag and a retry budget. The fields are volatile because
 * background tasks write them and the main thread reads them. The single-thread executor makes the
 * login and logout network calls run one after another.
 */
package su.nornetia.meeting.api.fsm;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import su.nornetia.meeting.api.ApiCredentials;
import su.nornetia.meeting.api.ApiException;
import su.nornetia.meeting.soap.login.dto.UserSessionInfoDTO;

class SharedProperties {

    private volatile ApiCredentials credentials;
    private volatile UserSessionInfoDTO userSessionInfoDTO;
    /**
     * The retry budget is set by setRetryCount and used up by notifyTryingToConnect.
     */
    private volatile int retryCount;
    private volatile ApiException exception;
    private volatile boolean isUserIntended;
    /**
     * A single thread, so a logout request queued behind a login request runs only after the login
     * request finishes, in submission order.
     */
    private final Executor dedicatedExecutor = Executors.newSingleThreadExecutor();

    ApiCredentials getCredentials() {
        return credentials;
    }

    void setCredentials(final ApiCredentials credentials) {
        this.credentials = credentials;
    }

    UserSessionInfoDTO getUserSessionInfo() {
        return userSessionInfoDTO;
    }

    void setUserSessionInfoDTO(final UserSessionInfoDTO userSessionInfoDTO) {
        this.userSessionInfoDTO = userSessionInfoDTO;
    }

    void setRetryCount(final int retryCount) {
        this.retryCount = retryCount;
    }

    public ApiException getException() {
        return exception;
    }

    public void setException(final ApiException exception) {
        this.exception = exception;
    }

    void notifyTryingToConnect() {
        // Example: shutdown(true) sets 2, the first attempt leaves 1, so isNeedToRetry is true and
        // one automatic retry follows; the second attempt leaves 0. The budget never goes below 0.
        retryCount = Math.max(0, retryCount - 1);
    }

    boolean isNeedToRetry() {
        return retryCount > 0;
    }

    public boolean isUserIntended() {
        return isUserIntended;
    }

    public void setUserIntended(final boolean userIntended) {
        isUserIntended = userIntended;
    }

    public Executor getDedicatedExecutor() {
        return dedicatedExecutor;
    }
}
