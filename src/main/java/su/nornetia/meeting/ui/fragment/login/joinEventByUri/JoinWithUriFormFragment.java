/*
 * Loads a conference's details from the link that opened the screen, shows them, and sends the
 * user on to joining, signing in or the main screen. onCreateView shows a progress view and starts
 * loader 0. onCreateLoader builds a SessionInfoLoader from the parent's join token and host, and
 * that loader queries the login service off the main thread. onLoadFinished hides the progress and
 * stores the result in eventData. checkEventData may then redirect with an error, and the info
 * fields and controls are still filled from the same result. The host activity must implement
 * JoinWithUriFragmentParentInterface; it is held from onAttach to onDetach, so calls to it first
 * check for null.
 */
package su.nornetia.meeting.ui.fragment.login.joinEventByUri;

import android.Manifest;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.Calendar;

import su.nornetia.meeting.R;
import su.nornetia.meeting.api.ApiError;
import su.nornetia.meeting.api.ApiException;
import su.nornetia.meeting.api.DegenerateApi;
import su.nornetia.meeting.api.RegisteredUserCredentials;
import su.nornetia.meeting.soap.login.dto.ConferenceSessionState;
import su.nornetia.meeting.soap.login.dto.GetConferenceSessionInfo;
import su.nornetia.meeting.soap.login.dto.MobileConferenceSessionInfoDTO;
import su.nornetia.meeting.soap.login.dto.ProfileDTO;
import su.nornetia.meeting.soap.login.dto.UserSessionInfoDTO;
import su.nornetia.meeting.ui.fragment.IVCSFragment;
import su.nornetia.meeting.ui.view.HexagonLoadingView;
import su.nornetia.meeting.ui.view.ProgressContainerView;
import su.nornetia.meeting.util.IVCSCalendar;
import su.nornetia.meeting.util.NewThreadLoader;
import su.nornetia.meeting.util.PermissionUtils;
import su.nornetia.meeting.util.TypefaceUtils;

public class JoinWithUriFormFragment
        extends IVCSFragment
        implements ActivityCompat.OnRequestPermissionsResultCallback,
                   LoaderManager.LoaderCallbacks<JoinWithUriFragmentParentInterface.EventInfoResult> {

    /**
     * All three must be granted before a SID join. joinAsSid tests them as a set, then looks for a
     * rationale in this order.
     */
    private static final String[] REQUIRED_PERMISSIONS_FOR_JOIN = new String[] {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_PHONE_STATE
    };
    /**
     * Lets onRequestPermissionsResult tell apart the answer to the request made in joinAsSid.
     */
    private static final int REQUEST_CODE_FOR_PERMISSIONS = 1;

    /**
     * View references are cleared in onDestroyView, so code that can run without a view, such as
     * the loader and task callbacks, checks them for null.
     */
    private ProgressContainerView progressContainerView;
    private View containerInfo;
    private TextView textTime;
    private TextView textDescription;
    private TextView textName;
    private Button buttonAuthorize;
    private Button buttonEnter;
    private Button buttonCancel;
    private TextView textUserName;

    /**
     * Set by the cast in onAttach, which throws ClassCastException if the host does not implement
     * the interface.
     */
    private JoinWithUriFragmentParentInterface parent;
    /**
     * Last loader result, read later by the button handlers; null until onLoadFinished has run.
     */
    private JoinWithUriFragmentParentInterface.EventInfoResult eventData;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        parent = (JoinWithUriFragmentParentInterface) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        parent = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_join_with_uri, container, false);

        progressContainerView = (ProgressContainerView) view.findViewById(R.id.containerProgress);
        progressContainerView.setCustomProgressView(new HexagonLoadingView(getContext()));
        // Stays on until onLoadFinished turns it off.
        progressContainerView.setProgress(true, false);

        containerInfo = view.findViewById(R.id.containerEventInfo);
        textName = (TextView) view.findViewById(R.id.textName);
        textDescription = (TextView) view.findViewById(R.id.textDescription);
        textTime = (TextView) view.findViewById(R.id.textTime);
        textUserName = (TextView) view.findViewById(R.id.textUserName);

        buttonCancel = (Button) view.findViewById(R.id.buttonCancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancelButtonClick();
            }
        });
        buttonEnter = (Button) view.findViewById(R.id.buttonEnter);
        buttonEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEnterButtonClick();
            }
        });
        buttonAuthorize = (Button) view.findViewById(R.id.buttonAuthorize);
        buttonAuthorize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAuthorizeButtonClick();
            }
        });

        // Loader id 0 is reused by initLoader, so a recreated view reconnects to the existing
        // loader and gets its result again instead of starting a new fetch.
        LoaderManager manager = getLoaderManager();
        if (null != manager) {
            manager.initLoader(0, getArguments(), this);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        progressContainerView = null;
        containerInfo = null;
        textTime = null;
        textDescription = null;
        textName = null;
        textUserName = null;

        buttonAuthorize = null;
        buttonEnter = null;
        buttonCancel = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs after onCreateView has bound the views; textUserName keeps its layout typeface.
        applyCustomTypeface(TypefaceUtils.getCustomTypeface(getContext()), textName, textDescription, textTime,
                buttonCancel, buttonEnter, buttonAuthorize);
    }

    @Override
    public Loader<JoinWithUriFragmentParentInterface.EventInfoResult> onCreateLoader(int id, Bundle args) {
        // With no parent attached there is no token or host, and null is returned in place of a
        // loader.
        Loader<JoinWithUriFragmentParentInterface.EventInfoResult> result = null;
        if (null != parent) {
            String ticketToken = parent.getJoin();
            String host = parent.getHost();
            result = new SessionInfoLoader(getContext(), ticketToken, host);
        }
        return result;
    }

    @Override
    public void onLoadFinished(Loader<JoinWithUriFragmentParentInterface.EventInfoResult> loader,
                               JoinWithUriFragmentParentInterface.EventInfoResult data) {
        if (null != progressContainerView) {
            progressContainerView.setProgress(false);
        }
        // dto is null after a failed fetch, so the session id is only recorded on success.
        if (null != parent && null != data.dto) {
            parent.setConferenceSessionId(data.dto.mId.mId);
        }

        // Stored before the checks so later button clicks see this result.
        eventData = data;
        // A redirect here does not stop the view updates below; they still run on the same data.
        checkEventData(data);

        updateContainerInfoVisibility(data);
        updateInfoFields(data.dto);
        setupControls(data);
    }

    @Override
    public void onLoaderReset(Loader<JoinWithUriFragmentParentInterface.EventInfoResult> loader) {
        // do nothing
    }

    /**
     * Checks run in this order: an ApiException in joinFailReason first, then a missing DTO, whose
     * message depends on isRecoverable, then the event state. For example, a fetch that failed
     * with a fault gives dto null and isRecoverable false, so the message is invalidLink. ACTIVE
     * and ERROR leave the user on the form.
     */
    private void checkEventData(JoinWithUriFragmentParentInterface.EventInfoResult result) {
        if (null != result) {
            if (result.joinFailReason instanceof ApiException) {
                ApiException e = (ApiException) result.joinFailReason;
                ApiError error = e.getApiError();
                if (null != error) {
                    // The ApiError supplies its own localized message; without it a generic join
                    // error is shown.
                    goToMainWithError(getString(error.getLocalizedMessageResourceId()));
                } else {
                    goToMainWithError(getString(R.string.eventJoinError));
                }
            } else if (null == result.dto) {
                if (result.isRecoverable) {
                    goToMainWithError(getString(R.string.couldNotFetchConferenceInfo));
                } else {
                    goToMainWithError(getString(R.string.invalidLink));
                }
            } else {
                EventType type = getEventType(result);
                switch (type) {
                    case STOPPED:
                        goToMainWithError(getString(R.string.eventStopped));
                        break;

                    case NO_STARTED:
                        goToMainWithError(getString(R.string.eventNotStartedYet));
                        break;

                    default:
                        // do nothing
                }
            }
        }
    }

    /**
     * Joins only when every required permission is held. Otherwise the first permission in CAMERA,
     * RECORD_AUDIO, READ_PHONE_STATE order that needs a rationale is reported to the parent. If
     * none does, all three are requested together.
     */
    private void joinAsSid() {
        if (PermissionUtils.checkPermissions(getContext(), REQUIRED_PERMISSIONS_FOR_JOIN)) {
            if (null != parent) {
                parent.onJoinAsSidSelected();
            }
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA)) {
            if (null != parent) {
                parent.showPermissionRationale(Manifest.permission.CAMERA, true);
            }
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.RECORD_AUDIO)) {
            if (null != parent) {
                parent.showPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
            }
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_PHONE_STATE)) {
            if (null != parent) {
                parent.showPermissionRationale(Manifest.permission.READ_PHONE_STATE, true);
            }
        } else {
            // The fragment's own requestPermissions is used, so the answer arrives in this
            // fragment's onRequestPermissionsResult.
            requestPermissions(REQUIRED_PERMISSIONS_FOR_JOIN, REQUEST_CODE_FOR_PERMISSIONS);
        }
    }

    /**
     * The result arrays are ignored. joinAsSid runs again only once every required permission is
     * granted, so a denial does not re-issue the request.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (REQUEST_CODE_FOR_PERMISSIONS == requestCode
                && PermissionUtils.checkPermissions(getContext(), REQUIRED_PERMISSIONS_FOR_JOIN)) {
            joinAsSid();
        }
    }

    private void skipJoinWithUriFragment() {
        if (null != parent) {
            parent.skipJoinWithUriFragment();
        }
    }

    /**
     * Maps the DTO state to the four EventType values. When there is no state and the result is
     * not recoverable, it counts as STOPPED. A failure carrying a fault gives STOPPED; one without
     * a fault is recoverable and gives ERROR. A DTO whose state value is null also gives STOPPED,
     * because a successful load is never recoverable.
     */
    private static EventType getEventType(JoinWithUriFragmentParentInterface.EventInfoResult result) {
        ConferenceSessionState.Value state = null;
        if (null != result && null != result.dto) {
            state = result.dto.mState.mValue;
        }
        if (null == state && null != result && !result.isRecoverable) {
            state = ConferenceSessionState.Value.STOPPED;
        }

        EventType eventType;
        if (null == state) {
            eventType = EventType.ERROR;
        } else {
            switch (state) {
                case NO_STARTED:
                    eventType = EventType.NO_STARTED;
                    break;

                case ACTIVE:
                // A paused event counts as active, so it can still be joined.
                case PAUSE:
                    eventType = EventType.ACTIVE;
                    break;

                default:
                    eventType = EventType.STOPPED;
            }
        }
        return eventType;
    }

    private void updateContainerInfoVisibility(JoinWithUriFragmentParentInterface.EventInfoResult data) {
        if (null == containerInfo) {
            return;
        }

        // Hidden whenever there is no DTO, whatever the state.
        boolean visible = (null != data && null != data.dto);
        containerInfo.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void updateInfoFields(MobileConferenceSessionInfoDTO dto) {
        // A DTO without an id leaves all fields as laid out.
        if (null == dto || null == dto.mId) {
            return;
        }

        if (null != textName) {
            textName.setText(dto.mName);
        }

        if (null != textDescription) {
            if (null == dto.mDescription) {
                textDescription.setVisibility(View.GONE);
            } else {
                textDescription.setVisibility(View.VISIBLE);
                textDescription.setText(dto.mDescription);
            }
        }

        if (null != textTime) {
            // mRoom is a Boolean. The null check comes first so unboxing cannot throw, and rooms
            // show no time line.
            boolean isRoom = (null != dto.mRoom && dto.mRoom);
            if (isRoom) {
                textTime.setVisibility(View.GONE);
            } else {
                textTime.setVisibility(View.VISIBLE);
                textTime.setText(createTimeString(dto));
            }
        }
    }

    /**
     * Active and paused events show the date, start time and end time. The start is the actual
     * start when present, otherwise the scheduled one, and the end adds the duration to it.
     */
    private String createTimeString(MobileConferenceSessionInfoDTO dto) {
        ConferenceSessionState.Value state = dto.mState.mValue;
        switch (state) {
            case NO_STARTED:
                return getString(R.string.eventNotStartedYet);

            case ACTIVE:
            case PAUSE:
                IVCSCalendar start = IVCSCalendar.fromSoapTime(dto.mActualStartDate != null ? dto.mActualStartDate : dto.mStartDate);
                IVCSCalendar end = new IVCSCalendar(start);
                // Duration is added in milliseconds. For example, 5,400,000 moves a 10:00 start to
                // an 11:30 end.
                end.add(Calendar.MILLISECOND, dto.mDuration.intValue());

                // Formats follow the device's locale and 12/24-hour setting.
                java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(getActivity());
                java.text.DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(getActivity());

                return String.format("%s   |   %s - %s", dateFormat.format(start.getTime()), timeFormat.format(start.getTime()), timeFormat.format(end.getTime()));

            default:
                return getString(R.string.eventStopped);
        }
    }

    /**
     * Any event that is not active sends the user to the main screen. For an active event, SID
     * joins once the permissions are granted. TICKET and PERSONAL join with the current credentials when logged in, and
     * otherwise open sign-in.
     */
    private void onEnterButtonClick() {
        // Clicks do nothing until the loader has delivered a result.
        if (null == parent || null == eventData) {
            return;
        }

        boolean isLoggedIn = parent.isLoggedIn();
        // The event type is worked out again on every click from the stored result, not cached.
        EventType type = getEventType(eventData);
        JoinWithUriActivity.JoinType joinType = parent.getJoinType();
        switch (type) {
            case ACTIVE:
                switch (joinType) {
                    case SID:
                        joinAsSid();
                        break;

                    case TICKET:
                        if (isLoggedIn) {
                            parent.onJoinWithCurrentCredentialsSelected();
                        } else {
                            onAuthorizeButtonClick();
                        }
                        break;

                    case PERSONAL:
                        if (isLoggedIn) {
                            parent.onJoinWithCurrentCredentialsSelected();
                        } else {
                            onAuthorizeButtonClick();
                        }
                        break;

                    default:
                        // do nothing
                }
                break;

            default:
                // Every non-active type, ERROR included, goes to the main screen without an error
                // message.
                goToMain();
        }
    }

    private void onCancelButtonClick() {
        // Cancel behaves exactly like the system back action.
        getActivity().onBackPressed();
    }

    private void onAuthorizeButtonClick() {
        // Without a DTO there is no event id to sign in to. The id, join token, host, passcode
        // flag and guest flag are passed on.
        if (null != parent && null != eventData.dto) {
            parent.onGoToSignInByEventId(eventData.dto.mId.mId,
                    parent.getJoin(),
                    parent.getHost(),
                    eventData.dto.mIsPasscodeRequired,
                    eventData.dto.mGuestAllowed);
        }
    }

    /**
     * Changes nothing unless the event is active. SID looks up the session's user and shows their
     * name or email. TICKET and PERSONAL show the current profile's name and the authorize button
     * when logged in.
     */
    private void setupControls(JoinWithUriFragmentParentInterface.EventInfoResult data) {
        if (null == parent) {
            return;
        }

        EventType type = getEventType(data);
        if (type != EventType.ACTIVE) {
            return;
        }

        boolean isLoggedIn = parent.isLoggedIn();
        JoinWithUriActivity.JoinType joinType = parent.getJoinType();
        switch (joinType) {
            case SID:
                // The callback guards textUserName in case the view has been destroyed by the time
                // it runs.
                GetUserSessionInfoTask task = new GetUserSessionInfoTask(parent.getUserSessionId(), parent.getHost(), parent.getPort(), new GetUserSessionInfoCallback() {
                    @Override
                    public void onReceived(UserSessionInfoDTO dto) {
                        if (null != textUserName && null != dto && null != dto.mProfile) {
                            ProfileDTO profile = dto.mProfile;
                            // The name wins over the primary email. If both are null the field
                            // keeps its layout visibility.
                            if (null != profile.mName) {
                                textUserName.setVisibility(View.VISIBLE);
                                textUserName.setText(profile.mName);
                            } else if (null != profile.mPrimaryEmail) {
                                textUserName.setVisibility(View.VISIBLE);
                                textUserName.setText(profile.mPrimaryEmail.mContent);
                            }
                        }
                    }
                });
                task.execute();
                break;

            case TICKET:
            case PERSONAL:
                if (isLoggedIn) {
                    ProfileDTO profile = parent.getCurrentUserProfileInfo();
                    if (null != profile && null != textUserName) {
                        // Shown only when both a profile and the name view exist.
                        setButtonsVisibility(true, buttonAuthorize);
                        textUserName.setVisibility(View.VISIBLE);
                        textUserName.setText(profile.mName);
                    }
                }
                break;
        }
    }

    /**
     * Null entries are skipped, so buttons from a destroyed view are harmless.
     */
    private static void setButtonsVisibility(boolean isVisible, Button... buttons) {
        for (Button button : buttons) {
            if (null != button) {
                button.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            }
        }
    }

    private static void applyText(int resourceId, Button button) {
        if (null != button) {
            button.setText(resourceId);
        }
    }

    /**
     * A null typeface leaves every view unchanged.
     */
    private static void applyCustomTypeface(Typeface typeface, TextView... views) {
        if (null != typeface) {
            for (TextView view : views) {
                if (null != view) {
                    view.setTypeface(typeface);
                }
            }
        }
    }

    private void goToMain() {
        if (null != parent) {
            parent.onEnterAppSelected();
        }
    }

    private void goToMainWithError(String error) {
        if (null != parent) {
            parent.onGoToMainWithError(error);
        }
    }

    /**
     * Static, so it holds no reference to the fragment instance. It runs loadInBackground through
     * NewThreadLoader.
     */
    private static class SessionInfoLoader extends NewThreadLoader<JoinWithUriFragmentParentInterface.EventInfoResult> {

        private final String ticketToken;
        private final String server;

        SessionInfoLoader(Context context, String ticketToken, String server) {
            super(context);

            this.ticketToken = ticketToken;
            this.server = server;
        }

        @Override
        protected JoinWithUriFragmentParentInterface.EventInfoResult loadInBackground(int id) throws InterruptedException {
            JoinWithUriFragmentParentInterface.EventInfoResult result;
            try {
                final GetConferenceSessionInfo soapParams = new GetConferenceSessionInfo(ticketToken);

                // Builds the login service for the link's server, with the two middle arguments
                // null.
                MobileConferenceSessionInfoDTO sessionInfo = new RegisteredUserCredentials(new DegenerateApi(),
                        null, null, server).createLoginService().getConferenceSessionInfo(soapParams).mReturn;

                // A successful fetch is never marked recoverable, even when the returned info is
                // null.
                result = new JoinWithUriFragmentParentInterface.EventInfoResult(sessionInfo, false);
            } catch (ApiException e) {
                // Recoverable only when the exception has no fault. That leads to
                // couldNotFetchConferenceInfo, while a fault leads to invalidLink. Other
                // exceptions are not caught here.
                result = new JoinWithUriFragmentParentInterface.EventInfoResult(null, e.getFault() == null);
            }
            return result;
        }
    }

    /**
     * ERROR arises only when there is no state and the failure is recoverable.
     */
    private enum EventType {
        NO_STARTED,
        ACTIVE,
        STOPPED,
        ERROR
    }
}
