/*
 * Finishes the current session in a background SessionFinisherBase task, then hands the controller
 * to the next state, passing along the reason given at creation. With no next state it ends in
 * IdleState. Requests made while leaving replace the target: join() queues a fresh JoiningState
 * and stop() a StoppingState.
 */
package su.nornetia.meeting.controller.session;

import com.crashlytics.android.Crashlytics;

import su.nornetia.meeting.controller.session.asyncTasks.SessionFinisherBase;

class LeavingState extends SessionControllerImpl.State {
    private Object reasonToLeave;
    /**
     * Read only when the finisher task ends, so until then a later join() or stop() can overwrite
     * it, including a failure state passed in by JoiningState.
     */
    private SessionControllerImpl.State nextState;

    LeavingState(SessionControllerImpl impl) {
        super(impl);
    }

    LeavingState(SessionControllerImpl impl, SessionControllerImpl.State nextState, Object reasonToLeave) {
        super(impl);
        this.nextState = nextState;
        this.reasonToLeave = reasonToLeave;
    }

    @Override
    SessionController.State getType() {
        return SessionController.State.INTERMEDIATE;
    }

    @Override
    void join() {
        nextState = new JoiningState(getImpl());
    }

    @Override
    void stop() {
        nextState = new StoppingState(getImpl());
    }

    @Override
    void leave() {
        // Already there.
    }

    @Override
    SessionModel getModel() {
        return null;
    }

    @Override
    void onStart() {
        super.onStart();
        new SessionFinisher().execute();
    }

    private class SessionFinisher extends SessionFinisherBase {
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            updateCrashlyticsLog();
            // The reason is passed on in both branches, so the exception from a failed join
            // reaches the recovery or idle state.
            if (nextState != null) {
                getImpl().changeState(nextState, reasonToLeave);
            } else {
                getImpl().changeState(new IdleState(getImpl()), reasonToLeave);
            }
        }
    }

    private void updateCrashlyticsLog() {
        Crashlytics.log("Leaved session");
    }
}
