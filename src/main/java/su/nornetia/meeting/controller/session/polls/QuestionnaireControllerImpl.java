package su.nornetia.meeting.controller.session.polls;

import android.app.Application;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import su.nornetia.meeting.api.Api;
import su.nornetia.meeting.api.ApiException;
import su.nornetia.meeting.controller.fsm.FsmController;
import su.nornetia.meeting.controller.fsm.FsmState;
import su.nornetia.meeting.soap.conference.dto.ChoiceDTO;
import su.nornetia.meeting.soap.conference.dto.ChoiceId;
import su.nornetia.meeting.soap.conference.dto.MobileAnswerDTO;
import su.nornetia.meeting.soap.conference.dto.PollId;
import su.nornetia.meeting.soap.conference.dto.SaveAnswers;
import su.nornetia.meeting.util.EventDispatcher;
import su.nornetia.meeting.util.Locator;
import su.nornetia.meeting.util.Strings;
import su.nornetia.meeting.util.crashlytics.CrashlyticsService;

/**
 * Контроллер для опроса
 */
public class QuestionnaireControllerImpl extends FsmController<QuestionnaireControllerImpl, QuestionnaireController.StateEnum, QuestionnaireControllerImpl.State> implements QuestionnaireController {

    /**
     * Слушатели изменения контролера
     */
    private EventDispatcher<Listener> eventDispatcher = new EventDispatcher<>();

    /**
     * The controller starts idle with no model, so getModel returns null until a load has
     * finished.
     */
    public QuestionnaireControllerImpl(){
        changeState(null, new StateIdle(this));
    }

    /**
     * Запросить загрузку опроса для указанной сессии конференции
     *
     * @param sessionId идентификатор сессии конференции
     */
    public void load(String sessionId) {
        // Every public operation goes to the current state. Load acts only when idle, save only
        // when active, and cancel does nothing when idle.
        getCurrentState().load(sessionId);
    }

    /**
     * Отменить ввод.
     */
    public void cancel() {
        getCurrentState().cancel();
    }

    /**
     * Сохранить опрос.
     */
    public void save() {
        getCurrentState().save();
    }

    /**
     * Возвращает модель опроса для заданной конференции
     *
     * @return текущая модель опроса.
     */
    @Override
    public QuestionnaireModel getModel() {
        final State currentState = getCurrentState();
        // Only the active state holds a model. Callers get null while idle, loading or saving, and
        // must handle it.
        return (currentState != null) ? currentState.getModel() : null;
    }

    /**
     * Добавляет слушателя изменения состояния опроса.
     *
     * @param listener слушатель состояния опроса.
     */
    @Override
    public void addListener(Listener listener) {
        eventDispatcher.addListener(listener);
    }

    /**
     * Удаляет слушателя состояния опроса.
     *
     * @param listener слушатель состояния опроса.
     */
    @Override
    public void removeListener(Listener listener) {
        eventDispatcher.removeListener(listener);
    }

    /**
     * Уведомить всех слушателей о том, что текущая модель опроса изменилась.
     */
    void notifyModelChanged() {
        // Each listener receives the controller itself and reads the model or state from it.
        for (Listener listener : eventDispatcher) {
            listener.onQuestionnaireModelChanged(this);
        }
    }

    /**
     * Уведомляет об изменении состояния.
     */
    @Override
    protected void notifyStateChanged() {
        for (Listener listener : eventDispatcher) {
            listener.onQuestionnaireStateChanged(this);
        }
    }

    /**
     * Базовое состояние контролера опроса.
     */
    abstract class State extends FsmState<QuestionnaireControllerImpl, QuestionnaireController.StateEnum, State> {
        protected State(QuestionnaireControllerImpl controller) {
            super(controller);
        }

        /**
         * Загрузить опрос
         *
         * @param sessionId идентификатор сессии конференции
         */
        abstract void load(String sessionId);

        /**
         * Получить модель опроса.
         *
         * @return текущая модель опроса.
         */
        abstract QuestionnaireModel getModel();

        /**
         * Отменить текущую операцию.
         */
        abstract void cancel();

        /**
         * Сохранить опрос.
         */
        abstract void save();
    }

    /**
     * Состояние ожидания: опрос не загружен.
     */
    class StateIdle extends State {
        StateIdle(QuestionnaireControllerImpl controller) {
            super(controller);
        }

        /**
         * Загрузить опрос
         *
         * @param sessionId идентификатор сессии конференции
         */
        @Override
        void load(String sessionId) {
            // Load starts only from idle. Entering the loading state starts the background fetch.
            changeState(new StateLoading(getController(), sessionId));
        }

        /**
         * Возвращает тип состояния
         *
         * @return тип состояния
         */
        @Override
        protected StateEnum getStateType() {
            return StateEnum.IDLE;
        }

        /**
         * Получить модель опроса.
         *
         * @return всегда null, опрос не загружен.
         */
        @Override
        QuestionnaireModel getModel() {
            return null;
        }

        /**
         * Отменять нечего.
         */
        @Override
        void cancel() {}

        /**
         * Сохранять нечего.
         */
        @Override
        void save() {}
    }

    /**
     * Состояние загрузки модели опроса.
     */
    class StateLoading extends State {
        /**
         * The background task reads this field rather than the argument passed to execute.
         */
        private final String sessionId;

        StateLoading(QuestionnaireControllerImpl controller, String sessionId) {
            super(controller);
            this.sessionId = sessionId;
        }

        /**
         * Повторная загрузка во время загрузки игнорируется.
         */
        @Override
        void load(String sessionId) {}

        /**
         * Получить модель опроса во время загрузки.
         *
         * @return всегда null, модель ещё не загружена.
         */
        @Override
        QuestionnaireModel getModel() {
            return null;
        }

        /**
         * Отмена загрузки опроса.
         */
        @Override
        void cancel() {
            changeState(new StateIdle(getController()));
        }

        /**
         * Сохранение изменений (нельзя выполнить во время загрузки)
         */
        @Override
        void save() {}

        /**
         * Возвращает тип состояния
         *
         * @return тип состояния
         */
        @Override
        protected StateEnum getStateType() {
            return StateEnum.LOADING;
        }

        @Override
        protected void onEnterState() {
            // Load model in background async task.
            new AsyncTask<String, Void, QuestionnaireModel>() {

                @Override
                protected QuestionnaireModel doInBackground(String... params) {
                    try {
                        // A load failure is logged and becomes a null result. That null sends the
                        // controller back to idle, so listeners see no separate error state.
                        return QuestionnaireModel.load(Locator.locate(Application.class), sessionId);
                    } catch (ApiException e) {
                        CrashlyticsService.logException(e);
                    } catch (InterruptedException e) {
                        CrashlyticsService.logException(e);
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(QuestionnaireModel model) {
                    // Change state after load polls
                    if (model != null) {
                        // onPostExecute runs on the main thread, so the state change and listener
                        // calls happen there.
                        changeState(new StateActive(getController(), model));
                    } else {
                        // If we can't load polls then reset controller.
                        changeState(new StateIdle(getController()));
                    }
                }
            }.execute(sessionId);
        }
    }

    /**
     * Состояние опроса, не находящееся в процессе какой-либо фоновой операции.
     */
    class StateActive extends State {
        private final QuestionnaireModel model;

        StateActive(QuestionnaireControllerImpl controller, QuestionnaireModel model) {
            super(controller);
            this.model = model;
        }

        /**
         * Получить загруженную модель опроса.
         *
         * @return текущая модель опроса.
         */
        @Override
        QuestionnaireModel getModel() {
            return model;
        }

        /**
         * Отмена действий.
         */
        @Override
        void cancel() {
            // Cancelling drops the loaded model, and any selections not yet saved are lost.
            postChangeState(new StateIdle(getController()));
        }

        /**
         * Сохранение изменений.
         */
        @Override
        void save() {
            // Saving keeps this same model instance, so a failed save can return to the active
            // state with the user's selections intact.
            postChangeState(new StateSaving(getController(), model));
        }

        /**
         * A new load is ignored while a questionnaire is active. Cancel first to reach idle and
         * load another session.
         */
        @Override
        void load(String sessionId) {

        }

        /**
         * Возвращает тип состояния
         *
         * @return тип состояния
         */
        @Override
        protected StateEnum getStateType() {
            return StateEnum.ACTIVE;
        }
    }

    /**
     * Состояние сохранения ответов опроса.
     */
    class StateSaving extends State {
        private final QuestionnaireModel model;

        StateSaving(QuestionnaireControllerImpl controller, QuestionnaireModel model) {
            super(controller);
            this.model = model;
        }

        /**
         * Загрузка во время сохранения игнорируется.
         */
        @Override
        void load(String sessionId) {}

        /**
         * Получение модели.
         * @return всегда null во время сохранения.
         */
        @Override
        QuestionnaireModel getModel() {
            // While saving, the model is hidden from callers even though this state still holds
            // it.
            return null;
        }

        /**
         * Отмена сохранения.
         */
        @Override
        void cancel() {
            changeState(new StateIdle(getController()));
        }

        /**
         * Сохранение изменений (нельзя выполнить во время сохранения)
         */
        @Override
        void save() {}

        /**
         * Возвращает тип состояния
         *
         * @return тип состояния
         */
        @Override
        protected StateEnum getStateType() {
            return StateEnum.SAVING;
        }

        @Override
        protected void onEnterState() {
            // The model passed to execute is the same instance this state keeps for the failure
            // path.
            new SaveAnswersAsyncTask().execute(model);
        }

        private class SaveAnswersAsyncTask extends AsyncTask<QuestionnaireModel, Void, Throwable> {

            @Override
            protected Throwable doInBackground(QuestionnaireModel... params) {
                try {
                    final Api api = Locator.locate(Api.class);
                    // One answer is sent per poll, in the model's sorted order.
                    final SaveAnswers request = new SaveAnswers(createAnswers(params[0]));
                    api.getConferenceService().saveAnswers(request);
                } catch (ApiException e) {
                    CrashlyticsService.logException(e);
                    return e;
                } catch (InterruptedException e) {
                    CrashlyticsService.logException(e);
                    return e;
                }

                return null;
            }

            /**
             * An empty poll list still produces a request, with an empty answer list.
             */
            private List<MobileAnswerDTO> createAnswers(QuestionnaireModel model) {
                final List<MobileAnswerDTO> answers = new ArrayList<>();

                for (Poll poll : model.getPolls()) {
                    answers.add(createAnswer(poll));
                }

                return answers;
            }

            private MobileAnswerDTO createAnswer(Poll poll) {
                final MobileAnswerDTO answer = new MobileAnswerDTO();

                // Every answer has a poll id and a non-null choices list, even when nothing in the
                // poll is selected.
                answer.mPollId = new PollId();
                answer.mPollId.mId = poll.getId();
                answer.mChoices = new ArrayList<>();

                // Fill choices and text part from selected choices.
                for (Choice choice : poll.getChoices()) {
                    if (choice.isSelected()) {
                        // Fill answer text, if current choice is a free answer.
                        if ("free_answer_id".equals(choice.getId())) {
                            answer.mText = choice.getStringValue();
                            // An empty free answer is sent as no text (null) rather than an empty
                            // string.
                            if (Strings.isNullOrEmpty(answer.mText)) {
                                answer.mText = null;
                            }
                        } else {
                            // Add selected choice to answer
                            final ChoiceDTO choiceDto = new ChoiceDTO();
                            choiceDto.mId = new ChoiceId();
                            choiceDto.mId.mId = choice.getId();
                            // All choice DTOs of one answer share the answer's PollId object.
                            choiceDto.mPoll = answer.mPollId;
                            answer.mChoices.add(choiceDto);
                        }
                    }
                }

                return answer;
            }

            @Override
            protected void onPostExecute(Throwable error) {
                super.onPostExecute(error);

                // On failure the controller returns to the active state with the same model so the
                // user can retry. On success it goes idle and drops the model.
                if (error != null) {
                    changeState(new StateActive(getController(), model));
                } else {
                    changeState(new StateIdle(getController()));
                }
            }
        }
    }
}
