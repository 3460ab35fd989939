/*
 * Session state reported as RECOVERING_NO_INTERNETS that holds no model: join moves to
 * RejoiningState, leave moves to IdleState, and stop does nothing.
 */
package su.nornetia.meeting.controller.session;

class WaitingForInternetConnectionState extends SessionControllerImpl.State {
    WaitingForInternetConnectionState(SessionControllerImpl controller) {
        super(controller);
    }

    @Override
    void join() {
        getImpl().changeState(new RejoiningState(getImpl()));
    }

    @Override
    void leave() {
        getImpl().changeState(new IdleState(getImpl()));
    }

    @Override
    void stop() {
    }

    @Override
    SessionController.State getType() {
        return SessionController.State.RECOVERING_NO_INTERNETS;

    }
    @Override
    SessionModel getModel() {
        return null;
    }
}
