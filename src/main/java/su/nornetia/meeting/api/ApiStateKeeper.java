package su.nornetia.meeting.api;

/**
 * Keeps the api login state, to try login after app restarts
 */
public interface ApiStateKeeper
{
    /**
     * True when the last user-driven state change was a login, so the app should log in again
     * after a restart.
     */
    boolean isNeedToLogin();
}
