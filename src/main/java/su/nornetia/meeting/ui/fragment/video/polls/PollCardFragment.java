/*
 * Shows one poll of a questionnaire on a modal card and moves through the polls by pushing a new
 * card for each next index, so a questionnaire with N polls becomes a chain of N cards. The
 * questionnaire comes from the located QuestionnaireController. If it is still loading, a one-shot
 * listener shows progress and binds the poll once the state turns ACTIVE. Button state is
 * recomputed from the controller state and from poll change callbacks. On the last card, finishing
 * validates the poll, starts a save and waits for the next state change to close or restart the
 * activity.
 */
package su.nornetia.meeting.ui.fragment.video.polls;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import su.nornetia.meeting.R;
import su.nornetia.meeting.controller.crossroad.Crossroad;
import su.nornetia.meeting.controller.session.SessionController;
import su.nornetia.meeting.controller.session.polls.Poll;
import su.nornetia.meeting.controller.session.polls.QuestionnaireController;
import su.nornetia.meeting.controller.session.polls.QuestionnaireControllerImpl;
import su.nornetia.meeting.controller.session.polls.QuestionnaireModel;
import su.nornetia.meeting.soap.ValidationException;
import su.nornetia.meeting.soap.Validator;
import su.nornetia.meeting.ui.SessionStartActivity;
import su.nornetia.meeting.ui.fragment.CardFragment;
import su.nornetia.meeting.ui.view.FixedSizeListView;
import su.nornetia.meeting.ui.view.ProgressContainerView;
import su.nornetia.meeting.util.Debug;
import su.nornetia.meeting.util.Locator;

public class PollCardFragment extends CardFragment implements Poll.Listener {

    /**
     * Argument key holding the zero-based index of the poll this card shows.
     */
    private static final String EXTRA_POLL_INDEX = "extra_poll_index";

    /**
     * Zero-based position in the questionnaire's poll list; index 0 gives the card that cancels
     * the whole session, and the last index gives the card that finishes.
     */
    private int pollIndex;
    private QuestionnaireController controller = Locator.locate(QuestionnaireController.class);
    private PollAdapter pollAdapter = new PollAdapter();
    private Poll poll;
    private ProgressContainerView progressContainerView;

    private TextView textName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments fall back to index 0, the first poll.
        pollIndex = getArguments() != null ? getArguments().getInt(EXTRA_POLL_INDEX, 0) : 0;
    }

    @Override
    public View onCreateCardView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_poll, container, false);
        textName = (TextView) v.findViewById(R.id.textName);
        progressContainerView = (ProgressContainerView) v.findViewById(R.id.containerProgress);

        FixedSizeListView listView = (FixedSizeListView) v.findViewById(R.id.listChoices);
        listView.setAdapter(pollAdapter);
        listView.setOnItemClickListener(pollAdapter);

        // While loading, the poll is bound later by WaitForLoadingListener; if the controller is
        // neither loading nor holding a model, the card stays empty.
        if (controller.getState() == QuestionnaireController.StateEnum.LOADING) {
            setProgress(true);
            controller.addListener(new WaitForLoadingListener());
        } else if (controller.getModel() != null) {
            setupPoll(controller.getModel());
        }

        return v;
    }

    @Override
    public void onSetupButtons() {
        // Both buttons are disabled unless the controller is ACTIVE, for example after finish has
        // moved it into saving.
        boolean working = controller.getState() == QuestionnaireController.StateEnum.ACTIVE;
        getNegativeButton().setEnabled(working);
        // The first card cancels the questionnaire and leaves the session; every later card only
        // returns to the previous card.
        if (pollIndex <= 0) {
            getNegativeButton()
                    .setText(R.string.cancel)
                    .displayAsHome()
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onCancelPoll();
                        }
                    });
        } else {
            getNegativeButton()
                    .setText(R.string.back)
                    .displayAsHome()
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onBack();
                        }
                    });
        }

        QuestionnaireModel questionnaire = controller.getModel();

        // Next or Finish is enabled when the poll has an acceptable answer or may be skipped; with
        // no poll bound yet both flags are false.
        boolean selected = questionnaire != null && poll != null && poll.isCanBeAccepted();
        boolean optional = questionnaire != null && poll != null && poll.isOptional();
        getPositiveButton().setEnabled(working && (selected || optional));
        // With 3 polls, index 2 shows Finish and indices 0 and 1 show Next; with no model Next is
        // shown but stays disabled.
        if (questionnaire != null && questionnaire.getPolls().size() - 1 == pollIndex) {
            getPositiveButton()
                    .setText(R.string.finish)
                    .displayAsAction(MenuItem.SHOW_AS_ACTION_NEVER)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onFinishQuestionnaire();
                        }
                    });
        } else {
            getPositiveButton()
                    .setText(R.string.next)
                    .displayAsAction(MenuItem.SHOW_AS_ACTION_NEVER)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onNextPoll();
                        }
                    });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the poll from the adapter and the field; setupPoll binds it again when the view is
        // recreated.
        pollAdapter.unsetPoll();
        poll = null;
        progressContainerView = null;
    }

    private void onCancelPoll() {
        // Leaves the card first, then cancels the questionnaire and leaves the session.
        goBack();
        controller.cancel();
        Locator.locate(SessionController.class).leave();
    }

    private void onBack() {
        goBack();
    }

    private void onFinishQuestionnaire() {
        try {
            // poll is set by setupPoll; the buttons that lead here are enabled only when a poll is
            // bound.
            poll.validate();
        } catch (ValidationException e) {
            Validator.showAlert(getActivity(), e);
            return;
        }
        setProgress(true);
        // The listener is registered before save so the state change that save triggers is
        // observed; onSetupButtons afterwards disables the buttons once the state is no longer
        // ACTIVE.
        controller.addListener(new WaitForSavingListener());
        controller.save();
        onSetupButtons();
    }

    private void onNextPoll() {
        try {
            poll.validate();
        } catch (ValidationException e) {
            Validator.showAlert(getActivity(), e);
            return;
        }
        Bundle args = new Bundle();
        // The pushed card shows the following poll, e.g. card 0 pushes a card for poll 1.
        args.putInt(EXTRA_POLL_INDEX, pollIndex + 1);
        PollCardFragment nextFragment = new PollCardFragment();
        nextFragment.setArguments(args);
        showFragment(nextFragment);
    }

    private void setupPoll(QuestionnaireModel questionnaire) {
        // pollIndex must lie within the poll list, or get throws.
        poll = questionnaire.getPolls().get(pollIndex);
        pollAdapter.setPoll(poll);
        poll.setListener(this);
        if (textName != null) {
            textName.setText(poll.getName());
        }
        // Title such as "2 of 5" for index 1 of 5 polls, using the localized word for "of".
        setTitle(String.format("%d %s %d", pollIndex + 1, getString(R.string.of), questionnaire.getPolls().size()));
        onSetupButtons();
    }

    private void setProgress(boolean on) {
        if (progressContainerView != null) {
            progressContainerView.setProgress(on);
        }
    }

    @Override
    public boolean isModal() {
        return true;
    }

    /**
     * One-shot listener used while the questionnaire loads; it removes itself once it has acted.
     */
    private class WaitForLoadingListener implements QuestionnaireController.Listener {
        @Override
        public void onQuestionnaireStateChanged(QuestionnaireControllerImpl questionnaireController) {
            // When the fragment is no longer attached to an activity, the listener unregisters and
            // does nothing.
            if (getActivity() == null) {
                questionnaireController.removeListener(this);
                return;
            }
            switch (questionnaireController.getState()) {
                // ACTIVE without a model hides progress but keeps listening until a model arrives.
                case ACTIVE:
                    setProgress(false);
                    if (questionnaireController.getModel() != null) {
                        questionnaireController.removeListener(this);
                        setupPoll(questionnaireController.getModel());
                    }
                    break;
                // IDLE or SAVING while waiting leaves no poll to show, so the card is closed.
                case IDLE:
                case SAVING:
                    questionnaireController.removeListener(this);
                    goBack();
                    break;
            }
        }

        @Override
        public void onQuestionnaireModelChanged(QuestionnaireControllerImpl questionnaireController) {
        }
    }

    /**
     * Waits for the outcome of save; ACTIVE closes the activity, while IDLE restarts the session
     * start screen.
     */
    private class WaitForSavingListener implements QuestionnaireController.Listener {
        @Override
        public void onQuestionnaireStateChanged(QuestionnaireControllerImpl questionnaireController) {
            if (getActivity() == null) {
                questionnaireController.removeListener(this);
                return;
            }
            switch (questionnaireController.getState()) {
                case ACTIVE:
                    questionnaireController.removeListener(this);
                    setProgress(false);
                    getActivity().finish();
                    break;
                case IDLE:
                    questionnaireController.removeListener(this);
                    // The launching intent is read before finish so its session extras can be
                    // passed on, with a flag asking to join after the questionnaire.
                    Activity activity = getActivity();
                    if (activity != null) {
                        Intent extras = activity.getIntent();
                        activity.finish();
                        Locator.locate(Crossroad.class).from(activity).toActivity(SessionStartActivity.class)
                                .withExtra("conference_session_id", extras.getStringExtra("conference_session_id"))
                                .withExtra("conference_session_name", extras.getStringExtra("conference_session_name"))
                                .withExtra("extra_back_intent", extras.getParcelableExtra("extra_back_intent"))
                                .withExtra("extra_abort_intent", extras.getParcelableExtra("extra_abort_intent"))
                                .withExtra("EXTRA_JOIN_AFTER_QUESTIONNAIRE", true)
                                .go();
                    }
                    break;
            }
        }

        @Override
        public void onQuestionnaireModelChanged(QuestionnaireControllerImpl questionnaireController) {
        }
    }

    /**
     * An answer change re-evaluates the positive button, but only while the fragment is attached.
     */
    @Override
    public void onPollChanged(Poll poll) {
        Debug.log(Poll.class, "Poll changed");
        if (isAttached()) {
            onSetupButtons();
        }
    }
}
