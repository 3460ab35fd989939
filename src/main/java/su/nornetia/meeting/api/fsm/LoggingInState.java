/*
 * Runs the login on the shared single-thread executor and turns its outcome into a next-state
 * code. The background step first asks the server to refresh the stored session and falls back to
 * a full credentials login if that gives nothing. It then syncs the server time delta, stores the
 * minimum password length and the new session, and picks either the compatibility check or the
 * logged-in state. The code is applied on the main thread in onPostExecute. Leaving the state or
 * logging out cancels the task, and a cancelled task moves to valid credentials only while it is
 * still the current one.
 */
package su.nornetia.meeting.api.fsm;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import su.nornetia.meeting.R;
import su.nornetia.meeting.api.Api;
import su.nornetia.meeting.api.ApiCredentials;
import su.nornetia.meeting.api.ApiException;
import su.nornetia.meeting.api.TimeSynchronizer;
import su.nornetia.meeting.soap.login.LoginWebServiceSoapBinding;
import su.nornetia.meeting.soap.login.dto.GetUserSessionInfo;
import su.nornetia.meeting.soap.login.dto.SystemSettingsConstants;
import su.nornetia.meeting.soap.login.dto.UserSessionId;
import su.nornetia.meeting.soap.login.dto.UserSessionInfoDTO;
import su.nornetia.meeting.util.IVCSCalendar;
import su.nornetia.meeting.util.Locator;
import su.nornetia.meeting.util.crashlytics.CrashlyticsService;

/**
 * This state uses the stored session to retrieve most recent session info. Should the existing session
 * still be valid, this state does not perform login.
 */
class LoggingInState extends State {

    /**
     * Holds the task in flight, or null; onCancelled compares it by identity to tell the current
     * task from a stale one.
     */
    private volatile AsyncTask<ApiCredentials, Void, Integer> task;

    LoggingInState(StateMachineSupervisor supervisor, SharedProperties sharedProperties) {
        super(supervisor, sharedProperties);
    }

    @Override
    public void onEnter() {
        task = new AsyncTask<ApiCredentials, Void, Integer>() {
            @Override
            protected Integer doInBackground(ApiCredentials... params) {
                try {
                    ApiCredentials credentials = params[0];
                    if (credentials == null) {
                        // Missing credentials go straight to the invalid-credentials state without
                        // any network call.
                        return StateMachineSupervisor.STATE_INVALID_CREDENTIALS;
                    }
                    final TimeSynchronizer clock = new TimeSynchronizer();
                    // The before and after marks bracket both possible server calls, whose
                    // response carries dto.mTimestamp.
                    clock.markTimeBeforeMeasure();

                    UserSessionInfoDTO dto = null;
                    try {
                        final UserSessionInfoDTO existingSession = getSharedProperties().getUserSessionInfo();
                        if (existingSession != null && existingSession.mSessionId != null) {
                            final LoginWebServiceSoapBinding service = credentials.getApi().getLoginService();
                            final UserSessionId sessionId = new UserSessionId();
                            sessionId.mId = existingSession.mSessionId.mId;
                            final GetUserSessionInfo getUserSessionInfo = new GetUserSessionInfo(sessionId, credentials.getServer());
                            dto = service.getUserSessionInfo(getUserSessionInfo).mReturn;
                            logSession(dto, credentials);
                        }
                    } catch (Exception e) {
                        // Any failure while refreshing the stored session, ApiException included,
                        // is swallowed here so the code falls through to a full login.
                        e.printStackTrace();
                    }

                    // dto is still null here if there was no stored session, the server returned
                    // none, or the refresh threw.
                    if (dto == null) {
                        dto = credentials.login();
                        if (dto == null) {
                            // A null login result means invalid credentials. If the task was
                            // cancelled it returns null instead, which onCancelled receives and
                            // ignores.
                            return isCancelled() ? null : StateMachineSupervisor.STATE_INVALID_CREDENTIALS;
                        }
                        logSession(dto, credentials);
                    }

                    clock.markTimeAfterMeasure();
                    final IVCSCalendar serverTime = IVCSCalendar.fromSoapTime(dto.mTimestamp);
                    clock.setServerTime(serverTime);
                    // The measured delta is stored globally for later server-time calculations.
                    IVCSCalendar.setServerTimeDelta(clock.getDelta());

                    // Checked before anything is written, so a cancelled task stores neither the
                    // settings nor the session.
                    if (isCancelled()) {
                        return null;
                    } else {
                        if (dto == null) {
                            return StateMachineSupervisor.STATE_INVALID_CREDENTIALS;
                        }
                        SystemSettingsConstants c = new SystemSettingsConstants(SystemSettingsConstants.Value.MIN_PASSWORD_LENGTH);
                        String strMinLen = dto.mClientSettings.mSettings.get(c);
                        if (strMinLen != null) {
                            Context ctx = Locator.locate(Application.class);
                            SharedPreferences sp = ctx.getSharedPreferences("credentials", Context.MODE_PRIVATE);
                            sp.edit().putInt("minPasswordLen", Integer.parseInt(strMinLen)).commit();
                        }
                        getSharedProperties().setUserSessionInfoDTO(dto);
                        Application app = Locator.locate(Application.class);
                        // The checkVersionCompatibility resource flag decides whether login passes
                        // through the compatibility check or goes straight to logged in.
                        return (app.getResources().getBoolean(R.bool.checkVersionCompatibility)) ?
                                StateMachineSupervisor.STATE_CHECKING_COMPATIBILITY :
                                StateMachineSupervisor.STATE_LOGGED_IN;
                    }
                } catch (ApiException e) {
                    if (isCancelled()) {
                        return null;
                    } else {
                        // The exception is kept so ShutdownState can report its API error to the
                        // listener.
                        getSharedProperties().setException(e);
                        // A server fault means the credentials were rejected; any other
                        // ApiException goes to shutdown, where a remaining retry budget triggers
                        // another attempt.
                        if (e.getApiError() != null && e.getApiError().getFault() != null) {
                            return StateMachineSupervisor.STATE_INVALID_CREDENTIALS;
                        } else {
                            return StateMachineSupervisor.STATE_SHUTDOWN;
                        }
                    }
                }
            }

            @Override
            protected void onPostExecute(Integer result) {
                // Cleared before changeState so the onOut it triggers finds no task to cancel.
                task = null;
                if (result != null) {
                    getSupervisor().changeState(result);
                }
            }

            @Override
            protected void onCancelled(Integer result) {
                // A cancellation lands in the valid-credentials state unless the state was already left
                // (and maybe entered again with a new task).
                if (task == this) {
                    task = null;
                    getSupervisor().changeState(StateMachineSupervisor.STATE_VALID_CREDENTIALS);
                }
            }

            private void logSession(UserSessionInfoDTO dto, ApiCredentials credentials) {
                // Guests are reported as "GUEST" instead of their profile name.
                final String user =
                        dto.mProfile.mGuest.booleanValue() ? "GUEST" : dto.mProfile.mName;
                final String hostUrl = credentials.getServer();
                CrashlyticsService.registerUser(user, hostUrl);
            }
        };
        // Each attempt uses up one unit of the retry budget; for example, 2 becomes 1 here.
        getSharedProperties().notifyTryingToConnect();
        // The credentials are read once, at start; a later setCredentials does not change this run
        // but cancels it through onCredentialsChanged.
        task.executeOnExecutor(getSharedProperties().getDedicatedExecutor(),getSharedProperties().getCredentials());
    }

    @Override
    public void onOut() {
        AsyncTask<ApiCredentials, Void, Integer> task = this.task;
        // The field is cleared before cancelling, so onCancelled sees task != this and leaves the
        // state alone; the new state is already being entered.
        this.task = null;
        if (task != null) {
            task.cancel(false);
        }
    }

    @Override
    public void logout() {
        // Unlike onOut, the field stays set, so onCancelled finds itself current and moves to
        // valid credentials. cancel(false) lets the background work finish, but its result is
        // discarded.
        AsyncTask<ApiCredentials, Void, Integer> task = this.task;
        if (task != null) {
            task.cancel(false);
        }
    }

    @Override
    public void onCredentialsChanged() {
        // A credentials change cancels the same way and ends in valid credentials, where login can
        // start again with the new credentials.
        logout();
    }

    @Override
    public Api.StateType getStateType() {
        return Api.StateType.INTERMEDIATE;
    }

}
