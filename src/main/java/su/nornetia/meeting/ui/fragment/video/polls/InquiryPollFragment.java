/*
 * Shows one inquiry's poll so it can be answered, re-answered or only viewed, and submits answers
 * to the inquiry SOAP service off the main thread. onCreate takes the inquiry from the arguments
 * and subscribes to its poll. onCreateCardView binds the views and sets the enabled state either
 * from the inquiry's state or from saved state. setEnabled and setProgress both end in
 * setupButtons, where onSetupButtons chooses the button texts and actions from the inquiry state,
 * the list's enablement and the progress flag. An answer task posts the answer, then updates the
 * inquiry, the arguments and the session model, and either opens results or locks the poll.
 * Session changes that finish or remove the inquiry raise a single alert, tracked by alertInfo and
 * restored from saved state.
 */
package su.nornetia.meeting.ui.fragment.video.polls;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import su.nornetia.meeting.R;
import su.nornetia.meeting.api.Api;
import su.nornetia.meeting.api.ApiException;
import su.nornetia.meeting.controller.session.SessionController;
import su.nornetia.meeting.controller.session.SessionModel;
import su.nornetia.meeting.controller.session.polls.Inquiry;
import su.nornetia.meeting.controller.session.polls.Poll;
import su.nornetia.meeting.soap.ValidationException;
import su.nornetia.meeting.soap.Validator;
import su.nornetia.meeting.soap.inquiry.InquiryWebServiceSoapBinding;
import su.nornetia.meeting.soap.inquiry.dto.AnswerId;
import su.nornetia.meeting.soap.inquiry.dto.EditAnswer;
import su.nornetia.meeting.soap.inquiry.dto.InquireAnswerFaultReason;
import su.nornetia.meeting.soap.inquiry.dto.InquiryId;
import su.nornetia.meeting.soap.inquiry.dto.MobileInquiryAnswerDTO;
import su.nornetia.meeting.soap.inquiry.dto.MobileInquiryAnswerRequestDTO;
import su.nornetia.meeting.soap.inquiry.dto.QuizStateType;
import su.nornetia.meeting.soap.inquiry.dto.SubmitAnswer;
import su.nornetia.meeting.ui.fragment.CardFragment;
import su.nornetia.meeting.ui.helpers.AlertDialogsHelper;
import su.nornetia.meeting.ui.view.FixedSizeListView;
import su.nornetia.meeting.ui.view.ProgressContainerView;
import su.nornetia.meeting.util.Locator;
import su.nornetia.meeting.util.XML;
import su.nornetia.meeting.util.sosm.SosmDataBuilder;

public class InquiryPollFragment extends CardFragment implements Poll.Listener, SessionController.Listener {

    public static final String EXTRA_INQUIRY = "extra_inquiry";
    /**
     * Replaced by the model's copy in onModelChanged; the arguments are updated alongside it so a
     * recreated fragment starts from the same inquiry.
     */
    private Inquiry inquiry;
    private PollAdapter pollAdapter = new PollAdapter();
    private ProgressContainerView progressContainerView;
    private TextView textName;
    private TextView textCaption;
    private FixedSizeListView listView;

    /**
     * Kept on the retained instance so a request still running when the view is rebuilt shows its
     * progress again through setProgress in onCreateCardView.
     */
    private boolean isInProgress;

    /**
     * Serializable so the parameters of an open alert can be stored in the saved-state bundle and
     * the same alert shown again; a titleText of 0 means the alert has no title.
     */
    private static class UserIsLooserAlertInfo implements Serializable {
        private final int titleText;
        private final int msgText;
        private final boolean exitPollFlag;

        private UserIsLooserAlertInfo(int titleText, int msgText, boolean exitPollFlag) {
            this.titleText = titleText;
            this.msgText = msgText;
            this.exitPollFlag = exitPollFlag;
        }
    }

    public static final String EXTRA_ENABLED = "extra_enabled";
    private static final String EXTRA_ALERT_INFO = "extra_alert_info";

    private SessionController sessionController = Locator.locate(SessionController.class);
    /**
     * Mirrors the last value passed to setEnabled, even when no view exists, so
     * onSaveInstanceState stores the correct flag.
     */
    private boolean isEnabled = true;

    /**
     * Non-null exactly while an alert built by showUserIsLooserAlert is open; it both blocks a
     * second alert and is what gets saved.
     */
    private UserIsLooserAlertInfo alertInfo;
    private AlertDialog alertDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps a running AnswerAsyncTask tied to this same fragment
        // across configuration changes instead of a destroyed copy.
        setRetainInstance(true);
        final Bundle bundle = getArguments();
        if (bundle != null) {
            Inquiry inquiryTmp = bundle.getParcelable(EXTRA_INQUIRY);
            if (inquiryTmp != null) {
                // Listening to the poll makes every poll change run setupButtons, which re-checks
                // whether the poll can be accepted and so whether Answer or Save is enabled.
                inquiryTmp.getPoll().setListener(this);
                inquiry = inquiryTmp;
            } else {
                throw new NullPointerException("No EXTRA_INQUIRY provided");
            }
        } else {
            throw new NullPointerException("No EXTRA_INQUIRY provided");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        setTitle(R.string.poll);
    }

    @Override
    public View onCreateCardView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View v = inflater.inflate(R.layout.fragment_poll, container, false);

        textName = (TextView) v.findViewById(R.id.textName);
        textCaption = (TextView) v.findViewById(R.id.textCaption);
        progressContainerView = (ProgressContainerView) v.findViewById(R.id.containerProgress);
        listView = (FixedSizeListView) v.findViewById(R.id.listChoices);

        listView.setAdapter(pollAdapter);
        listView.setOnItemClickListener(pollAdapter);

        textName.setText(inquiry.getPoll().getName());

        pollAdapter.setPoll(inquiry.getPoll());

        setProgress(isInProgress);

        // A fresh view is editable when the inquiry is IN_PROGRESS and either unanswered or
        // answered with re-answer allowed. For example, an answered inquiry that allows re-answer
        // but is FINISHED opens read-only.
        if (savedInstanceState == null) {
            if ((!inquiry.isAnswered() && inquiry.getState() == QuizStateType.Value.IN_PROGRESS)) {
                setEnabled(true);
            } else if (inquiry.isAnswered() && inquiry.isAllowReanswer() && inquiry.getState() == QuizStateType.Value.IN_PROGRESS) {
                setEnabled(true);
            } else {
                setEnabled(false);
            }
        } else {

            // A recreated view keeps the saved flag, so a poll the user unlocked with Edit answer
            // stays editable.
            setEnabled(savedInstanceState.getBoolean(EXTRA_ENABLED));

            // onDestroyView cleared alertInfo, so the guard in showUserIsLooserAlert lets the
            // saved alert open again.
            final UserIsLooserAlertInfo alert = (UserIsLooserAlertInfo) savedInstanceState.getSerializable(EXTRA_ALERT_INFO);
            if (alert != null) {
                showUserIsLooserAlert(alert.titleText, alert.msgText, alert.exitPollFlag);
            }
        }

        sessionController.addWeakListener(this);

        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(EXTRA_ENABLED, isEnabled);
        // Stores null when no alert is open, so restoration shows nothing in that case.
        outState.putSerializable(EXTRA_ALERT_INFO, alertInfo);
    }

    @Override
    public void onSetupButtons() {
        // Back when the answer is final or the inquiry is not IN_PROGRESS, Cancel otherwise; the
        // button is disabled while a request is running.
        getNegativeButton()
                .setText((inquiry.isAnswered() && !inquiry.isAllowReanswer()) || inquiry.getState() != QuizStateType.Value.IN_PROGRESS ?
                        R.string.back : R.string.cancel)
                .displayAsHome()
                .setEnabled(!isInProgress)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        goBack();
                    }
                });

        // The positive button is hidden first and shown again only in one of the IN_PROGRESS
        // branches below.
        getPositiveButton().setVisible(false);
        if (inquiry.getState() == QuizStateType.Value.IN_PROGRESS) {
            // A disabled list with re-answer allowed means a stored answer is being viewed, so
            // Edit answer is offered; before the view exists, listView is null and the later
            // branches decide.
            if (listView != null && !listView.isEnabled() && inquiry.isAllowReanswer()) {
                getPositiveButton()
                        .setVisible(true)
                        .setText(R.string.editAnswer)
                        .displayAsAction(0)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View view) {
                                onEditAnswer();
                            }
                        });
            } else if (!inquiry.isAnswered()) {
                // Answer is enabled only when the poll reports it can be accepted and no request
                // is running.
                getPositiveButton()
                        .setVisible(true)
                        .setText(R.string.doAnswer)
                        .displayAsAction(0)
                        .setEnabled(inquiry.getPoll().isCanBeAccepted() && !isInProgress)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View view) {
                                onAnswer();
                            }
                        });
            } else if (inquiry.isAllowReanswer()) {
                // Reached when the inquiry is answered, re-answer is allowed and the list is
                // enabled, that is after Edit answer; Save sends the edit through
                // ReanswerAsyncTask.
                getPositiveButton()
                        .setVisible(true)
                        .setText(R.string.save)
                        .displayAsAction(0)
                        .setEnabled(inquiry.getPoll().isCanBeAccepted() && !isInProgress)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View view) {
                                onReanswer();
                            }
                        });
            }
        }
    }

    @Override
    public void onDestroyView() {
        sessionController.removeListener(this);

        // The instance is retained, so the open alert is forgotten here without its dismiss
        // listener; the saved state shows it again on the next view.
        if (alertDialog != null) {
            alertDialog.setOnDismissListener(null);
            alertDialog.dismiss();
            alertDialog = null;
            alertInfo = null;
        }

        super.onDestroyView();
        // Detaches the adapter from the poll, which outlives the view on the retained instance.
        pollAdapter.unsetPoll();
        progressContainerView = null;
        textName = null;
        textCaption = null;
        listView = null;
    }

    @Override
    public void onPollChanged(Poll poll) {
        setupButtons();
    }

    /**
     * Validation runs before any request; a ValidationException shows the validator's alert and
     * nothing is sent.
     */
    private void onAnswer() {
        try {
            inquiry.getPoll().validate();

            final AnswerAsyncTask task = new AnswerAsyncTask(inquiry);
            task.execute();
        } catch (ValidationException e) {
            Validator.showAlert(getActivity(), e);
        }
    }

    private void onReanswer() {
        try {
            inquiry.getPoll().validate();

            final AnswerAsyncTask task = new ReanswerAsyncTask(inquiry);
            task.execute();
        } catch (ValidationException e) {
            Validator.showAlert(getActivity(), e);
        }
    }

    /**
     * Only unlocks the list; setupButtons then finds it enabled and, for an answered inquiry,
     * offers Save.
     */
    private void onEditAnswer() {
        setEnabled(true);
    }

    /**
     * Always ends in setupButtons, so the Cancel, Answer and Save buttons pick up the new progress
     * flag.
     */
    private void setProgress(boolean progress) {
        isInProgress = progress;
        if (progressContainerView != null) {
            progressContainerView.setProgress(progress);
        }

        setupButtons();
    }

    private void setEnabled(boolean enabled) {
        isEnabled = enabled;
        if (listView != null) {
            listView.setEnabled(enabled);
        }
        // Buttons are refreshed before the view check, so they follow the flag even when no
        // caption view exists.
        setupButtons();

        // Without a view, the poll's enabled state and the caption are left unchanged; they are
        // applied on the next call once the view exists.
        if (textCaption == null) {
            return;
        }

        inquiry.getPoll().setEnabled(enabled);
        if (!enabled) {
            textCaption.setVisibility(View.VISIBLE);

            // A disabled poll always shows the caption; GRANTED leaves it empty, and the two
            // denial cases show the matching prohibition text.
            switch (inquiry.getResultsViewPermission()) {
                case GRANTED:
                    textCaption.setText("");
                    break;
                case DENIED_UNTIL_NOT_FINISHED:
                    textCaption.setText(R.string.viewInquireResultsProhibitedTemp);
                    break;
                case DENIED:
                    textCaption.setText(R.string.viewInquireResultsProhibited);
                    break;
            }
        } else {
            textCaption.setVisibility(View.GONE);
        }
    }

    @Override
    public void onModelChanged(final SessionModel model, final int state) {
        // Reacts only when the 0x10 bit of state is set; a change with only the 4 bit set is
        // handled in the else branch below.
        if (model != null && (state & 0x10) > 0) {

            // Captured before the inquiry is replaced, so the alert appears only when the inquiry
            // moves into FINISHED and not on every later change.
            final boolean wasFinishedBeforeChange = (inquiry.getState() == QuizStateType.Value.FINISHED);
            final Inquiry foundInquiry = model.findInquiry(inquiry.getId());

            // Either the inquiry is no longer in the model or the model reports it FINISHED; in
            // both cases the poll is locked.
            if (foundInquiry == null || (foundInquiry != null && foundInquiry.getState() == QuizStateType.Value.FINISHED)) {

                if (foundInquiry != null) {
                    this.inquiry = foundInquiry;
                    getArguments().putParcelable(InquiryPollFragment.EXTRA_INQUIRY, foundInquiry);
                }

                // For example, a change from IN_PROGRESS to FINISHED shows the ended title and
                // text for an unanswered inquiry, or only the ended message for an answered one;
                // both alerts leave the poll.
                if (!wasFinishedBeforeChange) {
                    if (!inquiry.isAnswered()) {
                        showUserIsLooserAlert(R.string.pollEndedTitle, R.string.pollEndedText, true);
                    } else {
                        showUserIsLooserAlert(0, R.string.pollEndedTitle, true);
                    }
                }

                setEnabled(false);
                setupButtons();
            }

        } else if (model != null && (state & 4) > 0) {
            setEnabled(isEnabled);
        }
    }

    @Override
    public void onSessionStateChanged(SessionController sessionController, Object reason) {
    }

    /**
     * Each constructor fills only one field; onPostExecute tests dto first and then inspects
     * throwable.
     */
    private class AnswerSubmitResult {
        private final MobileInquiryAnswerDTO dto;
        private final Throwable throwable;

        private AnswerSubmitResult(MobileInquiryAnswerDTO dto1) {
            dto = dto1;
            throwable = null;
        }

        private AnswerSubmitResult(Throwable throwable1) {
            dto = null;
            throwable = throwable1;
        }
    }

    private class AnswerAsyncTask extends AsyncTask<Void, Void, AnswerSubmitResult> {
        /**
         * Protected so ReanswerAsyncTask's doInBackground can read the inquiry it was given.
         */
        protected Inquiry inquiry;

        private AnswerAsyncTask(Inquiry inquiry1) {
            inquiry = inquiry1;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the request starts, disabling the buttons through
            // setProgress.
            setProgress(true);
        }

        @Override
        protected AnswerSubmitResult doInBackground(Void... voids) {
            final InquiryId id = new InquiryId();
            id.mId = inquiry.getId();

            final MobileInquiryAnswerRequestDTO dto = inquiry.createAnswerDto();
            try {
                InquiryWebServiceSoapBinding inquiryService = Locator.locate(Api.class).getInquiryService();
                Application application = Locator.locate(Application.class);
                // When the enableSosm resource is true, an extra header is built from the chosen
                // answers. Free text is added only if there are no choice answers, the poll has a
                // free choice and the text is non-empty. For example, no choices plus the text
                // "abc" gives ["abc"], while choices [a, b] ignore any free text.
                if (application.getResources().getBoolean(R.bool.enableSosm)) {
                    List<String> answers = new ArrayList<>(dto.mChoiceAnswers);
                    if (dto.mChoiceAnswers.size() == 0) {
                        if (inquiry.getPoll().isHasFreeChoice()) {
                            if (dto.mFreeTextAnswer != null && dto.mFreeTextAnswer.length() > 0) {
                                answers.add(dto.mFreeTextAnswer);
                            }
                        }
                    }
                    inquiryService.setSosmHeaderContent(SosmDataBuilder.getHeaderForSubmitAnswer(inquiry.getId(), answers));
                    inquiryService.setCookieHeader();
                }

                final MobileInquiryAnswerDTO answerDto = inquiryService.submitAnswer(
                        new SubmitAnswer(id, dto)).mReturn;
                return new AnswerSubmitResult(answerDto);

            } catch (ApiException e) {
                return new AnswerSubmitResult(e);
            } catch (InterruptedException e) {
                return new AnswerSubmitResult(e);
            }
        }

        @Override
        protected void onPostExecute(AnswerSubmitResult result) {
            // Progress is cleared first, so every branch below sees the buttons unlocked.
            setProgress(false);

            if (result.dto != null) {
                // Stores the server's answer on the task's inquiry, then writes it to the
                // arguments and the session model so a recreated fragment and the list card see it
                // as answered.
                inquiry.setCurrentAnswer(result.dto);

                if (getArguments() != null) {
                    getArguments().putParcelable(InquiryPollFragment.EXTRA_INQUIRY, inquiry);
                }

                final SessionController sessionController = Locator.locate(SessionController.class);
                final SessionModel model = sessionController.getModel();
                if (model != null) {
                    model.replaceInquiry(inquiry);
                }

                // Opens results if they may be viewed; otherwise the poll stays open but is
                // locked.
                if (inquiry.isCanViewResults()) {
                    showResults();
                } else {
                    setEnabled(false);
                }

                setupButtons();
            } else if (result.throwable instanceof ApiException
                    && ((ApiException) result.throwable).getFault() != null
                    && ((ApiException) result.throwable).getFault().detail != null) {
                // The SOAP fault detail is parsed as XML, and the reason is read from
                // inquireAnswerException/reason.
                final XML.Node node = new XML(((ApiException) result.throwable)
                        .getFault()
                        .detail
                )
                        .root()
                        .node("inquireAnswerException")
                        .node("reason");
                // An ILLEGAL_STATE reason is handled like the poll ending: the exit alert appears
                // and the poll is locked. Any other reason shows a generic error and keeps the
                // poll editable.
                if (InquireAnswerFaultReason.Value.ILLEGAL_STATE.name().equals(node.value())) {
                    if (!inquiry.isAnswered()) {
                        showUserIsLooserAlert(R.string.pollEndedTitle, R.string.pollEndedText, true);
                    } else {
                        showUserIsLooserAlert(0, R.string.pollEndedTitle, true);
                    }
                    setEnabled(false);
                } else {
                    showUserIsLooserAlert(0, R.string.unexpectedServerError, false);
                    setupButtons();
                }
            } else {
                // Covers interruption and API errors that carry no fault detail; the poll stays
                // editable and the buttons are refreshed.
                showUserIsLooserAlert(0, R.string.unexpectedServerError, false);
                setupButtons();
            }
        }
    }

    /**
     * Differs only in the request: it sends editAnswer keyed by the stored answer id and adds no
     * extra header. Progress handling and result handling come from AnswerAsyncTask.
     */
    private class ReanswerAsyncTask extends AnswerAsyncTask {
        private ReanswerAsyncTask(Inquiry inquiry1) {
            super(inquiry1);
        }

        @Override
        protected AnswerSubmitResult doInBackground(Void... voids) {
            final AnswerId id = new AnswerId();
            id.mId = inquiry.getAnswerId();

            final MobileInquiryAnswerRequestDTO dto = inquiry.createAnswerDto();
            try {
                final MobileInquiryAnswerDTO answerDto = Locator.locate(Api.class)
                        .getInquiryService()
                        .editAnswer(new EditAnswer(id, dto))
                        .mReturn;
                return new AnswerSubmitResult(answerDto);
            } catch (ApiException e) {
                return new AnswerSubmitResult(e);
            } catch (InterruptedException e) {
                return new AnswerSubmitResult(e);
            }
        }
    }

    private void showUserIsLooserAlert(final int titleText, final int msgText, final boolean exitPollFlag) {
        // Needs an attached activity and no open alert; a call made while an alert is showing is
        // dropped rather than stacked.
        if (getActivity() != null && alertInfo == null) {

            alertInfo = new UserIsLooserAlertInfo(titleText, msgText, exitPollFlag);

            DialogInterface.OnClickListener onClickListener = null;
            // An exit alert cannot be cancelled, so the user must press OK, which leads to
            // onUserIsLooserAlertClosed; a non-exit alert is cancelable and OK only closes it.
            if (exitPollFlag) {
                onClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onUserIsLooserAlertClosed();
                    }
                };

            }

            AlertDialog.Builder alertDialogBuilder = AlertDialogsHelper.createBuilder(getActivity());

            if (titleText != 0) {
                alertDialogBuilder.setTitle(titleText);
            }

            alertDialog = alertDialogBuilder
                    .setMessage(msgText)
                    .setNeutralButton(R.string.ok, onClickListener)
                    .setCancelable(!exitPollFlag)
                    .create();

            // Clearing alertInfo on dismiss lets a later alert open and keeps a closed alert out
            // of the saved state.
            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    alertInfo = null;
                }
            });

            alertDialog.show();
        }
    }

    private void onUserIsLooserAlertClosed() {
        // After the poll ends, the user goes to results if they may be viewed, and otherwise back
        // to the initial fragment.
        if (inquiry.isCanViewResults()) {
            showResults();
        } else {
            goBackToInitialFragment();
        }
    }

    private void showResults() {
        final Fragment f = new InquiryPollResultsFragment();
        f.setArguments(new Bundle());
        // The results card receives the current inquiry, including any answer just stored by the
        // task, under EXTRA_INQUIRY.
        f.getArguments().putParcelable(InquiryPollFragment.EXTRA_INQUIRY, inquiry);
        showFragment(f);
    }

    @Override
    public boolean isModal() {
        return true;
    }
}
