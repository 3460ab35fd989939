/*
 * Declares a controller that loads a questionnaire by id, exposes its model and a state (IDLE,
 * LOADING, ACTIVE, SAVING), offers cancel and save, and notifies registered listeners when the
 * state or the model changes.
 */
package su.nornetia.meeting.controller.session.polls;

public interface QuestionnaireController {

    public StateEnum getState();
    public QuestionnaireModel getModel();
    public void load(String id);
    public void cancel();
    public void save();

    public static interface Listener {
        public void onQuestionnaireStateChanged(QuestionnaireControllerImpl questionnaireController);
        public void onQuestionnaireModelChanged(QuestionnaireControllerImpl questionnaireController);
    }

    public void addListener(Listener listener);
    public void removeListener(Listener listener);

    public static enum StateEnum {
        IDLE,
        LOADING,
        ACTIVE,
        SAVING
    }

}
