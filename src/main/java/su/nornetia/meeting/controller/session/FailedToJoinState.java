/*
 * Session state entered when a join fails while the network is available, reported as
 * RECOVERING_MANUAL with no model. join() retries through JoiningState, leave() returns to
 * IdleState, and stop() does nothing.
 */
package su.nornetia.meeting.controller.session;

class FailedToJoinState extends SessionControllerImpl.State {

    FailedToJoinState(SessionControllerImpl impl) {
        super(impl);
    }

    @Override
    SessionController.State getType() {
        return SessionController.State.RECOVERING_MANUAL;
    }

    @Override
    void join() {
        getImpl().changeState(new JoiningState(getImpl()));
    }

    @Override
    void stop() {
    }

    @Override
    void leave() {
        getImpl().changeState(new IdleState(getImpl()));
    }

    @Override
    SessionModel getModel() {
        return null;
    }
}
