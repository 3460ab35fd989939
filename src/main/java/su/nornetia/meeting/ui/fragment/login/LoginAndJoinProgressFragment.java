/*
 * Logs in with stored or supplied credentials and then joins the conference session, reporting the
 * outcome to the host activity. setRetainInstance keeps the same instance through configuration
 * changes, so login starts once in onCreate and the login and join callbacks keep arriving at that
 * instance. Progress updates are recorded in pendingProgress, so a recreated view replays the
 * latest state. After a successful login, the session join starts; its result either saves
 * preferences and reports success to the host, asks the host for a questionnaire answer, or
 * reports failure.
 */
package su.nornetia.meeting.ui.fragment.login;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import su.nornetia.meeting.R;
import su.nornetia.meeting.api.Api;
import su.nornetia.meeting.api.ApiCredentials;
import su.nornetia.meeting.api.ApiLoginSimplifier;
import su.nornetia.meeting.api.GuestCredentials;
import su.nornetia.meeting.controller.session.SessionController;
import su.nornetia.meeting.controller.session.SessionJoinSimplifier;
import su.nornetia.meeting.controller.session.SessionModel;
import su.nornetia.meeting.ui.view.HexagonLoadingView;
import su.nornetia.meeting.ui.view.ProgressContainerView;
import su.nornetia.meeting.util.Locator;

public class LoginAndJoinProgressFragment
        extends Fragment
        implements ApiLoginSimplifier.Interface, SessionJoinSimplifier.Interface {

    private final ApiLoginSimplifier apiLoginSimplifier = new ApiLoginSimplifier();
    private final SessionJoinSimplifier sessionJoinSimplifier = new SessionJoinSimplifier();
    private ProgressContainerView progressContainerView;
    private Interface anInterface;

    /**
     * Fixed at construction; the no-argument constructor loads saved credentials and the other
     * takes them directly.
     */
    private final ApiCredentials apiCredentials;
    /**
     * Last progress state received. Null means nothing is buffered.
     */
    private Boolean pendingProgress;

    public LoginAndJoinProgressFragment() {
        // The framework recreates fragments through this constructor, and in that case the
        // credentials come from ApiCredentials.load.
        apiCredentials = ApiCredentials.load(Locator.locate(Application.class), Locator.locate(Api.class));

    }
    public LoginAndJoinProgressFragment(ApiCredentials apiCredentials) {
        this.apiCredentials = apiCredentials;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained, so onCreate, and with it the login call, does not run again when the activity
        // is recreated.
        setRetainInstance(true);
        // Starts before any view exists and possibly before callbacks can reach a host, so every
        // callback checks the view and anInterface for null.
        apiLoginSimplifier.login(apiCredentials, this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        anInterface = (Interface) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_and_join_progress, container, false);
        progressContainerView = (ProgressContainerView) view.findViewById(R.id.containerProgress);
        progressContainerView.setCustomProgressView(new HexagonLoadingView(getContext()));
        progressContainerView.setShowProgressInFront(true);
        // Replays the last recorded state into the new view; null (nothing recorded yet) means
        // progress is hidden.
        progressContainerView.setProgress((pendingProgress == null) ? false : pendingProgress, false);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        progressContainerView = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Results that arrive while detached are dropped, unlike progress state, which is still
        // recorded.
        anInterface = null;
    }

    @Override
    public void onProgress(boolean on) {
        if (progressContainerView != null) {
            progressContainerView.setProgress(on);
        }
        // Recorded even when there is no view. For example, onProgress(true) during a rotation
        // means the new view starts with progress shown.
        pendingProgress = on;
    }

    @Override
    public Context getContext() {
        // Serves both simplifier interfaces; it returns null while the fragment is detached.
        return getActivity();
    }

    @Override
    public void onLoginFinished(boolean isSuccess) {
        if (isSuccess) {
            // The join runs only after a successful login; a failed login goes straight to the
            // failure callback.
            sessionJoinSimplifier.join(apiCredentials.getConferenceSessionId(), this);
        } else if (anInterface != null) {
            anInterface.onLoginAndJoinFailed();
        }
    }

    @Override
    public void onJoinFinished(SessionJoinSimplifier.Interface.JoinResult result) {
        switch (result) {
            case SUCCESS:
                SessionController sessionController = Locator.locate(SessionController.class);
                SessionModel model = sessionController.getModel();
                // If the session model is null, nothing is saved and no success callback is made.
                if (anInterface != null && model != null) {
                    anInterface.saveHostToPreferences();
                    anInterface.saveConferenceNumberToPreferences(model.getConference().getConferenceNumber());
                    // The participant name is saved only when these credentials are guest
                    // credentials.
                    if (apiCredentials instanceof GuestCredentials) {
                        anInterface.saveGuestNameToPreferences(model.getUserParticipant().getName());
                    }
                    anInterface.onLoginAndJoinSuccess(model.getConference().getId(),model.getConference().getName());
                }
                break;
            case QUESTIONNAIRE_ANSWER_NEEDED:
                if (anInterface != null) {
                    anInterface.onQuestionnaireAnswerNeeded();
                }
                break;
            case FAIL:
                if (anInterface != null) {
                    anInterface.onLoginAndJoinFailed();
                }
        }
    }

    public interface Interface {
        void onLoginAndJoinSuccess(String conferenceId, String conferenceName);
        void onQuestionnaireAnswerNeeded();
        void onLoginAndJoinFailed();
        void saveHostToPreferences();
        void saveConferenceNumberToPreferences(Long conferenceNumber);
        void saveGuestNameToPreferences(String guestName);
    }
}
