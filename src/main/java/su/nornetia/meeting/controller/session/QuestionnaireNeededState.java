/*
 * Reached when a join fails because a questionnaire must be answered first, reported as
 * RECOVERING_QUESTIONNAIRE with no model. join() retries through RejoiningState, and stop() and
 * leave() both return straight to IdleState.
 */
package su.nornetia.meeting.controller.session;

class QuestionnaireNeededState extends SessionControllerImpl.State {

    QuestionnaireNeededState(SessionControllerImpl impl) {
        super(impl);
    }

    @Override
    SessionController.State getType() {
        return SessionController.State.RECOVERING_QUESTIONNAIRE;
    }

    @Override
    void join() {
        getImpl().changeState(new RejoiningState(getImpl()));
    }

    @Override
    void stop() {
        getImpl().changeState(new IdleState(getImpl()));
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
