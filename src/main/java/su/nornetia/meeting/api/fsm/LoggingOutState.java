/*
 * Logs out by sending a logout request on the dedicated executor and, separately, running a task
 * that unregisters push only for user-intended logouts. When that second task finishes on the main
 * thread, it clears the session and moves to nextState. login() and logout() calls made during
 * this state switch nextState between logging in again and logged out. The outcome of the logout
 * request does not affect the transition.
 */
package su.nornetia.meeting.api.fsm;

import android.app.Application;
import android.os.AsyncTask;

import su.nornetia.meeting.R;
import su.nornetia.meeting.api.Api;
import su.nornetia.meeting.api.ApiException;
import su.nornetia.meeting.controller.fcm.GcmController;
import su.nornetia.meeting.soap.user.UserWebServiceSoapBinding;
import su.nornetia.meeting.soap.user.dto.Logout;
import su.nornetia.meeting.util.Locator;
import su.nornetia.meeting.util.sosm.SosmDataBuilder;

class LoggingOutState extends State {

    /**
     * The last login or logout call wins. It is not reset in onEnter, so a value set during an
     * earlier logout carries over to the next one.
     */
    private int nextState = StateMachineSupervisor.STATE_LOGGED_OUT;

    LoggingOutState(StateMachineSupervisor supervisor, SharedProperties sharedProperties) {
        super(supervisor, sharedProperties);
    }

    @Override
    public void login() {
        nextState = StateMachineSupervisor.STATE_LOGGING_IN;
    }

    @Override
    public void logout() {
        nextState = StateMachineSupervisor.STATE_LOGGED_OUT;
    }

    @Override
    public void onEnter() {
        new AsyncTask<Void,Void,Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    final UserWebServiceSoapBinding service = Locator.locate(Api.class).getUserService();
                    // The SOSM header and cookie are added only when the enableSosm resource flag
                    // is on.
                    if (Locator.locate(Application.class).getResources().getBoolean(R.bool.enableSosm)) {
                        service.setSosmHeaderContent(SosmDataBuilder.getHeaderForLogout());
                        service.setCookieHeader();
                    }
                    service.logout(new Logout());
                } catch (ApiException e) {
                } catch (InterruptedException ignored) {}
                return null;
            }
        }.executeOnExecutor(getSharedProperties().getDedicatedExecutor());
        // The two tasks run on different executors and are not ordered, so the state change can
        // happen before the logout request finishes.
        new UnregisterGcmTask().execute();
    }

    @Override
    public Api.StateType getStateType() {
        return Api.StateType.INTERMEDIATE;
    }

    private class UnregisterGcmTask extends AsyncTask<Void,Void,Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // Push unregistration happens only when the logout was user-intended.
            if (getSharedProperties().isUserIntended()) {
                Locator.locate(GcmController.class).unregisterInVcs();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // With the session cleared, a following LoggingInState does a full credentials login
            // instead of a session refresh.
            getSharedProperties().setUserSessionInfoDTO(null);
            getSupervisor().changeState(nextState);
        }
    }

}
