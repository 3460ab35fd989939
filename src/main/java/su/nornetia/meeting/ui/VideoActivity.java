/*
 * Runs the screen for a live conference session. It takes the session, WebRTC and notification
 * controllers from Locator and shows one tagged content fragment at a time, chosen by the Mode
 * values as the media room's demonstration state and the user's own presenting role change.
 * Session state callbacks drive a loading overlay, the recovery dialogs and the exit to the home
 * or login screen. Connection events from the subscribe, publish and content connections can raise
 * a video retry dialog. onStart and onStop pair listener registration with media rendering, and a
 * proximity wake lock lets the screen go dark at the ear without removing listeners. The chat,
 * description, settings and statistics panels are kept mutually exclusive through the toggle
 * callbacks.
 */
package su.nornetia.meeting.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.transition.AutoTransition;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import java.util.Calendar;
import java.util.HashMap;

import org.ralveto.Connection;

import su.nornetia.meeting.R;
import su.nornetia.meeting.api.Api;
import su.nornetia.meeting.api.ApiCredentials;
import su.nornetia.meeting.api.ApiError;
import su.nornetia.meeting.api.ApiException;
import su.nornetia.meeting.controller.crossroad.Crossroad;
import su.nornetia.meeting.controller.notifications.EventNotificationController;
import su.nornetia.meeting.controller.session.SessionController;
import su.nornetia.meeting.controller.session.SessionModel;
import su.nornetia.meeting.controller.settings.Settings;
import su.nornetia.meeting.controller.webrtc.ConnectionController;
import su.nornetia.meeting.controller.webrtc.WebrtcController;
import su.nornetia.meeting.model.video.VideoLayout;
import su.nornetia.meeting.model.video.VideoQuality;
import su.nornetia.meeting.service.Comet;
import su.nornetia.meeting.service.VideoForegroundService;
import su.nornetia.meeting.soap.conference.dto.MobileConferenceSessionInfoDTO;
import su.nornetia.meeting.soap.documents.dto.DocumentResourceDto;
import su.nornetia.meeting.soap.media.dto.EventStyleDTO;
import su.nornetia.meeting.soap.media.dto.MediaRoomState;
import su.nornetia.meeting.ui.fragment.login.DefaultLoginActivity;
import su.nornetia.meeting.ui.fragment.video.GeneralDisplayFragment;
import su.nornetia.meeting.ui.fragment.video.SessionStopController;
import su.nornetia.meeting.ui.fragment.video.VideoConferenceDescriptionFragment;
import su.nornetia.meeting.ui.fragment.video.VideoSettingsFragment;
import su.nornetia.meeting.ui.fragment.video.VideoStatisticsFragment;
import su.nornetia.meeting.ui.fragment.video.VideoWindowFragment;
import su.nornetia.meeting.ui.fragment.video.chat.ChatFragment;
import su.nornetia.meeting.ui.fragment.video.controls.ChatButtonController;
import su.nornetia.meeting.ui.fragment.video.controls.DescriptionButtonController;
import su.nornetia.meeting.ui.fragment.video.controls.DocumentsListButtonController;
import su.nornetia.meeting.ui.fragment.video.controls.ExternalControls;
import su.nornetia.meeting.ui.fragment.video.controls.ExternalControlsFragment;
import su.nornetia.meeting.ui.fragment.video.controls.ParticipantsButtonController;
import su.nornetia.meeting.ui.fragment.video.controls.StatisticsButtonController;
import su.nornetia.meeting.ui.fragment.video.controls.VideoSettingsButtonController;
import su.nornetia.meeting.ui.fragment.video.controls.WhiteboardButtonController;
import su.nornetia.meeting.ui.fragment.video.documents.IncomingDocumentViewerFragment;
import su.nornetia.meeting.ui.fragment.video.documents.outgoingDocumentFragment.DocumentViewerFragment;
import su.nornetia.meeting.ui.fragment.video.notification.EventNotification;
import su.nornetia.meeting.ui.fragment.video.screensharing.ScreenSharingFragment;
import su.nornetia.meeting.ui.fragment.video.videofiledemonstartion.VideoFileDemonstrationFragment;
import su.nornetia.meeting.ui.fragment.video.whiteboard.WhiteboardFragment;
import su.nornetia.meeting.ui.helpers.AlertDialogsHelper;
import su.nornetia.meeting.ui.view.HexagonLoadingView;
import su.nornetia.meeting.ui.view.ProgressContainerView;
import su.nornetia.meeting.ui.view.controlsWithCounter.ControlWithCounterInterface;
import su.nornetia.meeting.ui.view.video.controls.actionBar.VideoActivityActionBarControl;
import su.nornetia.meeting.ui.view.video.controls.documentPaging.VideoActivityDocumentPagingControl;
import su.nornetia.meeting.util.Debug;
import su.nornetia.meeting.util.IVCSCalendar;
import su.nornetia.meeting.util.KeyboardHelper;
import su.nornetia.meeting.util.Locator;
import su.nornetia.meeting.util.ServiceInformer;
import su.nornetia.meeting.util.Strings;

/**
 * Expects EXTRA_CONFERENCE_SESSION_ID and EXTRA_CONFERENCE_SESSION_NAME passed in intent extras.
 */
public class VideoActivity extends NotificationHostActivity implements SessionController.Listener, SessionController.EventListener, GeneralDisplayFragment.Interface, ChatButtonController.Interface,
        DescriptionButtonController.Interface,
        DocumentsListButtonController.Interface,
        VideoSettingsButtonController.HostInterface,
        StatisticsButtonController.HostInterface,
        WhiteboardButtonController.OnClickListener,
        SessionStopController.Interface,
        VideoSettingsFragment.HostInterface,
        SensorEventListener {

    /**
     * Key of a parcelable Intent the caller may supply. goToLoginActivity starts it instead of
     * DefaultLoginActivity when the user leaves from the session recovery dialog.
     */
    public static final String EXTRA_ABORT_INTENT = "extra_abort_intent";
    /**
     * Key of a parcelable Intent that goHome uses as the return destination; when it is absent,
     * MainActivity is started instead.
     */
    public static final String EXTRA_GO_HOME_INTENT = "extra_back_intent";
    /**
     * Required extra. It is used as the initial title and forwarded to the foreground service;
     * onCreate throws if it or the session id is missing.
     */
    public static final String EXTRA_CONFERENCE_SESSION_NAME = "conference_session_name";
    /**
     * Required extra. It is forwarded to the foreground service, and showNotification compares it
     * against incoming notifications to drop those for this same session.
     */
    public static final String EXTRA_CONFERENCE_SESSION_ID = "conference_session_id";

    /**
     * Saved-state keys for the current mode and the document being presented. Both are written in
     * onSaveInstanceState and read back in onCreate when the activity is recreated.
     */
    private static final String EXTRA_MODE = "extra_mode";
    private static final String EXTRA_DOCUMENT = "extra_doc";
    /**
     * Tag of the single content fragment in contentFragmentContainer. doChangeMode finds the
     * previous fragment by this tag and removes it before adding the next one.
     */
    private static final String TAG_CONTENT_FRAGMENT = "contentFragment";
    private static final int PANEL_HIDING_DELAY_MS = 3000;
    /**
     * Display width in pixels that must be exceeded before the info-block banner is shown on
     * non-phone layouts.
     */
    private static final int MINIMUM_BANNER_WIDTH = 640;
    /**
     * Request code for DocumentActivity. onActivityResult reacts only to this code, and only
     * together with RESULT_OK.
     */
    private static final int REQUEST_OPEN_DOCUMENT = 1;

    public static final int REQUEST_DOCUMENTS_PERMISSION_CODE = 1;
    public static final int REQUEST_WRITE_EXTERNAL_STORAGE_PERMISSION_CODE = 2;

    /**
     * Content shown in the main area. The ordinal is what gets persisted, so inserting or
     * reordering constants changes the mode a restored activity returns to. FULLSCREEN_VIDEO,
     * ordinal 0, is the fallback when nothing was saved, and it is the one mode that adds no
     * content fragment.
     */
    public enum Mode {
        FULLSCREEN_VIDEO, SCREEN_SHARING, VIDEOFILE_DEMONSTRATION, INCOMING_DOCUMENT, OUTGOING_DOCUMENT, WHITEBOARD
    }

    /**
     * Controllers shared through Locator. Listeners added to them in onStart are removed again in
     * onStop, finishSession or the session-stop flow.
     */
    private final SessionController sessionController = Locator.locate(SessionController.class);
    private final WebrtcController webrtcController = Locator.locate(WebrtcController.class);
    private final EventNotificationController eventNotificationController = Locator.locate(EventNotificationController.class);
    /**
     * Handler bound to the looper of the thread that constructs the activity. cancelPanelHiding
     * clears everything queued on it.
     */
    private final Handler uiHandler = new Handler();
    private final KeyboardHelper keyboardHelper = new KeyboardHelper();
    /**
     * Bound to this activity for its whole lifetime, attached in onCreate and detached in
     * onDestroy. Its button is attached and detached separately on every start and stop.
     */
    private final ParticipantsButtonController participantsButtonController = new ParticipantsButtonController();
    /**
     * One listener instance is registered on all three WebRTC connections, so disableMedia must
     * remove this same object from each of them.
     */
    private final ConnectionControllerListener mConnectionControllerListener = new ConnectionControllerListener();
    private ProgressContainerView progressContainerView;
    private VideoActivityDocumentPagingControl pagingButtons;
    private HexagonLoadingView loadingView;
    private VideoActivityActionBarControl actionBar;

    /**
     * Current content mode. doChangeMode compares against it to skip redundant fragment swaps, and
     * onModelChanged reads it to tell whether this screen is presenting a document.
     */
    private Mode mode = Mode.FULLSCREEN_VIDEO;
    /**
     * Last document picked in DocumentActivity. It is saved across recreation and handed back to
     * the outgoing viewer when presenter mode is re-entered.
     */
    private DocumentResourceDto documentToPresentAfterRestart;

    /**
     * Dialogs are kept in fields so they can be deduplicated, dismissed on state changes and
     * dismissed in onDestroy. The two recovery dialogs clear their own field when dismissed.
     */
    private Dialog manualVideoRecoveringDialog;
    private Dialog manualSessionRecoveringDialog;
    private Dialog confirmDialog;
    private Dialog alertDialog;
    /**
     * Guard so disableMedia removes listeners and turns video off at most once per stop cycle;
     * onStart resets it to false.
     */
    private boolean mediaAlreadyDisabled;
    /**
     * Room state name plus presenter id from the last model that was handled. An equal token makes
     * onModelChanged skip the mode logic entirely.
     */
    private String mediaStateToken;

    /**
     * Title resource requested before the action bar had a title. setupActionBar applies it on its
     * next run; 0 means none is pending.
     */
    private int pendingTitleResourceId;

    // Fragments
    private ExternalControlsFragment mExternalControlsFragment;
    private VideoConferenceDescriptionFragment mDescriptionFragment;
    private VideoSettingsFragment mVideoSettingsFragment;
    private VideoStatisticsFragment mVideoStatisticsFragment;
    private ChatFragment mChatFragment;
    private DocumentViewerFragment mOutgoingDocumentViewerFragment;

    /**
     * The sensor listener is registered in onResume and unregistered in onPause. The wake lock is
     * acquired and released from sensor readings, and released in onDestroy if still held.
     */
    private PowerManager.WakeLock mProximityWakelock;
    /**
     * Set when onStop ran while the wake lock was held, that is, with the screen turned off at the
     * ear. The next onStart then skips re-registering listeners that were never removed.
     */
    private boolean mIsLockedByProximity;
    private SensorManager mSensorManager;
    private Sensor mProximitySensor;
    /**
     * Inflated anew in every onStart and removed in onStop, so the field refers to the view
     * currently placed in the controls container.
     */
    private View viewParticipantsButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The overlay feature must be requested before setContentView; the window rejects feature
        // requests once content is set.
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_window);

        // The paging buttons and the action bar must exist before doChangeMode runs, because it
        // calls setupActionBar and may toggle their visibility.
        pagingButtons = (VideoActivityDocumentPagingControl) findViewById(R.id.documentPagingButtons);
        setupActionBar();

        FragmentManager fragmentManager = getSupportFragmentManager();
        // Panels declared in the layout. findFragmentById returns null for an id that is not
        // present, so most uses below check each panel for null first.
        mExternalControlsFragment = (ExternalControlsFragment) fragmentManager.findFragmentById(R.id.fragmentExternalControls);
        mDescriptionFragment = (VideoConferenceDescriptionFragment) fragmentManager.findFragmentById(R.id.fragmentVideoDescription);
        mVideoSettingsFragment = (VideoSettingsFragment) fragmentManager.findFragmentById(R.id.fragmentVideoSettings);
        mVideoStatisticsFragment = (VideoStatisticsFragment) fragmentManager.findFragmentById(R.id.fragmentStatistics);
        mChatFragment = (ChatFragment) fragmentManager.findFragmentById(R.id.fragmentChat);
        // A fresh start shows plain video. After recreation the saved ordinal picks the mode,
        // where the default 0 means FULLSCREEN_VIDEO, and the last presented document is read
        // back.
        if (savedInstanceState == null) {
            mode = Mode.FULLSCREEN_VIDEO;
        } else {
            documentToPresentAfterRestart = (DocumentResourceDto) savedInstanceState.getSerializable(EXTRA_DOCUMENT);
            mode = Mode.values()[savedInstanceState.getInt(EXTRA_MODE, 0)];
        }
        // mode already equals the argument here, so the fragment-swap branch is skipped. The call
        // only refreshes the title, the banner and the options menu, and leaves whatever fragment
        // is already in the container.
        doChangeMode(mode, false);

        patchChatPadding();

        // Loading overlay drawn in front of the content. onSessionStateChanged toggles it and sets
        // its text.
        loadingView = new HexagonLoadingView(this);
        progressContainerView = (ProgressContainerView) findViewById(R.id.containerProgress);
        progressContainerView.setCustomProgressView(loadingView);
        progressContainerView.setShowProgressInFront(true);

        // A missing intent, missing extras or either required key is fatal. This branch gathers
        // server, profile, session and ticket details, each defaulting to "undefined", into the
        // exception message before throwing.
        if (getIntent() == null || getIntent().getExtras() == null || !getIntent().getExtras().containsKey(EXTRA_CONFERENCE_SESSION_ID) || !getIntent().getExtras().containsKey(EXTRA_CONFERENCE_SESSION_NAME)) {
            String server = "undefined";
            String sessionId = "undefined";
            String sessionName = "undefined";
            String profileId = "undefined";
            String ticketId = "undefined";
            String ticketSource = "undefined";

            // When extras exist but a key is absent, Bundle.getString returns null for that key,
            // so null appears in the crash data instead of "undefined".
            if (getIntent() != null && getIntent().getExtras() != null) {
                sessionName = getIntent().getExtras().getString(EXTRA_CONFERENCE_SESSION_NAME);
                sessionId = getIntent().getExtras().getString(EXTRA_CONFERENCE_SESSION_ID);
            }

            // An ApiException during the lookup is only logged. The IllegalArgumentException below
            // is still thrown with whatever details were collected.
            try {
                ApiCredentials credentials = Locator.locate(Api.class).getCredentials();
                server = credentials.getServer();
                ticketId = credentials.getTicketId();
                ticketSource = credentials.getTicketSource() != null ? credentials.getTicketSource().name() : "undefined";

                SessionController sessionController = Locator.locate(SessionController.class);
                SessionModel model = sessionController.getModel();
                if (model != null)
                    if(model.getUserParticipant() != null && model.getUserParticipant().getProfileId() != null)
                        profileId = model.getUserParticipant().getProfileId().mId;
            } catch (ApiException e) {
                Debug.log(e);
            }

            String crashData = String.format("Server: %s, ProfileId: %s, SessionId: %s, SessionName: %s, TicketId: %s, TicketSource: %s", server, profileId, sessionId, sessionName, ticketId, ticketSource);
            throw new IllegalArgumentException("Caller must provide EXTRA_CONFERENCE_SESSION_ID and EXTRA_CONFERENCE_SESSION_NAME extras, CrashData: " + crashData + ", " + IVCSCalendar.now().toString());
        } else {
            Bundle extras = getIntent().getExtras();
            // With valid extras: keep the app in the foreground for this session, wire the
            // participants controller, show service alerts and prepare proximity handling.
            startForegroundService(extras.getString(EXTRA_CONFERENCE_SESSION_NAME), extras.getString(EXTRA_CONFERENCE_SESSION_ID));

            participantsButtonController.attachActivity(VideoActivity.this);

            ServiceInformer serviceInformer = new ServiceInformer(this, Locator.locate(Api.class));
            serviceInformer.showAlertsAboutAppUpdate();
            serviceInformer.showAlertsAboutLicenseOrMaintenance();

            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // While held, a PROXIMITY_SCREEN_OFF wake lock turns the screen off when something is
            // near. onSensorChanged acquires and releases it.
            mProximityWakelock = pm.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, getClass().getSimpleName());
            mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            // getDefaultSensor returns null on devices without a proximity sensor.
            mProximitySensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the wake lock if it is still held and dismisses every showing dialog, so none
        // of them outlives the window.
        participantsButtonController.detachActivity();

        if (mProximityWakelock != null && mProximityWakelock.isHeld())
            mProximityWakelock.release();

        if (manualSessionRecoveringDialog != null && manualSessionRecoveringDialog.isShowing()) {
            manualSessionRecoveringDialog.dismiss();
            manualSessionRecoveringDialog = null;
        }

        if (manualVideoRecoveringDialog != null && manualVideoRecoveringDialog.isShowing()) {
            manualVideoRecoveringDialog.dismiss();
            manualVideoRecoveringDialog = null;
        }

        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
            confirmDialog = null;
        }

        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
            alertDialog = null;
        }

        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Skipped when the previous onStop came from the proximity screen-off. Listeners and
        // controls were kept registered in that case, and adding them again would duplicate them.
        if (!mIsLockedByProximity) {
            sessionController.addWeakListener(this);
            sessionController.addEventListener(this);

            webrtcController.getSubscribeConnection().addListener(mConnectionControllerListener);
            webrtcController.getPublishConnection().addListener(mConnectionControllerListener);
            webrtcController.getContentConnection().addListener(mConnectionControllerListener);

            // Replays the current state and model so the UI matches the controllers without
            // waiting for a callback. what = -1 has every bit set and passes the bit check in
            // onModelChanged. ignoreChat = true keeps a change of presenter from being handled as
            // an interruption here.
            onSessionStateChanged(sessionController, null);
            onModelChanged(sessionController.getModel(), -1, true);

            keyboardHelper.attach(this);
            addParticipantsExternalControl();

            SessionModel sessionModel = sessionController.getModel();
            // The admin alert is considered only when the start date, message and duration are all
            // present. Its end is the start plus the duration in seconds.
            if(sessionModel != null && sessionModel.getMediaRoomInfo().mConferenceAlert != null
                    && sessionModel.getMediaRoomInfo().mConferenceAlert.mStartDate != null
                    && sessionModel.getMediaRoomInfo().mConferenceAlert.mMessage != null
                    && sessionModel.getMediaRoomInfo().mConferenceAlert.mDuration != null){
                // Two separate calendars are built from the same start value, so shifting the
                // second one to compute the end leaves the start unchanged.
                IVCSCalendar startDate = new IVCSCalendar(IVCSCalendar.fromSoapTime(sessionModel.getMediaRoomInfo().mConferenceAlert.mStartDate));
                IVCSCalendar endDate = new IVCSCalendar(IVCSCalendar.fromSoapTime(sessionModel.getMediaRoomInfo().mConferenceAlert.mStartDate)).shift(Calendar.SECOND, (int) sessionModel.getMediaRoomInfo().mConferenceAlert.mDuration.longValue());
                String message = sessionModel.getMediaRoomInfo().mConferenceAlert.mMessage;
                checkShowAdminAlert(startDate, endDate, message);
            }

            // Branding hint for event creators whose subscription has branding enabled but who set
            // neither an event logo nor a frame logo. The preference key includes the user's
            // email, so the hint reappears at every start until OK is pressed once for that
            // address.
            if(sessionModel != null && sessionController.getModel().getUserParticipant().isEventCreator()
                    && sessionModel.getMediaRoomInfo().mCurrentSession.mSubscription.mBrandingEnabled
                    && sessionModel.getMediaRoomInfo().mCurrentSession.mEventStyle.mEventLogo == null
                    && sessionModel.getMediaRoomInfo().mCurrentSession.mEventStyle.mFrameLogo == null){
                final SharedPreferences preferences = getSharedPreferences("userBranding", Context.MODE_PRIVATE);
                final String key = "customizeAlertShownFor" + sessionModel.getUserParticipant().getEmail();
                if (!preferences.getBoolean(key, false))
                    confirmDialog = AlertDialogsHelper.createBuilder(this)
                            .setMessage(R.string.userBrandingCustomizeAlert)
                            .setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    SharedPreferences.Editor ed = preferences.edit();
                                    ed.putBoolean(key, true);
                                    ed.apply();
                                }
                            })
                            .show();
            }
        }
        // Both paths end here. After a proximity lock the listeners are still registered, so only
        // the flags and the media need restoring.
        mIsLockedByProximity = false;
        mediaAlreadyDisabled = false;

        // The remote video renderer is always re-enabled; camera capture is enabled only when the
        // chosen quality includes video.
        webrtcController.getSubscribeConnection().enableVideoRenderer(true);
        Settings settings = Locator.locate(Settings.class);
        webrtcController.getPublishConnection().enableVideoCapture(settings.getVideoQuality() != VideoQuality.AUDIO_ONLY);
    }

    @Override
    protected void onStop() {

        // Normal stop, with the wake lock not held: unregister everything and disable media. If
        // the wake lock is held, or is null, the else path only turns video off and marks the
        // proximity lock, keeping listeners for the return.
        if (mProximityWakelock != null && !mProximityWakelock.isHeld()) {
            sessionController.removeListener(this);
            sessionController.removeEventListener(this);

            disableMedia(true);

            keyboardHelper.detach();
            removeParticipantsExternalControl();
        } else {
            disableMedia(false);
            mIsLockedByProximity = true;
        }
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sensor events reach this activity only while it is resumed.
        mSensorManager.registerListener(this, mProximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
        // Re-applies the current controls visibility without animation, so the action bar and
        // paging buttons match the controls fragment after a resume.
        hideControls(isControlsHidden(), false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mSensorManager.unregisterListener(this, mProximitySensor);
    }

    private void addParticipantsExternalControl() {
        // Inflated without a parent. addControlView then places it at order index 4 in the
        // CONTROLS container.
        viewParticipantsButton = LayoutInflater.from(this).inflate(R.layout.view_participants_button_fs, null);

        participantsButtonController.attachButton((ControlWithCounterInterface) viewParticipantsButton.findViewById(R.id.buttonShowParticipants));
        addControlView(ExternalControls.Container.CONTROLS, 4, viewParticipantsButton);
    }

    private void removeParticipantsExternalControl() {
        participantsButtonController.detachAllButtons();
        removeControlView(ExternalControls.Container.CONTROLS, viewParticipantsButton);
    }

    /**
     * Starts VideoForegroundService with the BE_FOREGROUND action; goBackwards later sends the
     * matching LEAVE_FOREGROUND action.
     */
    private void startForegroundService(String eventName, String eventId) {
        Intent intent = new Intent("su.nornetia.meeting.action.BE_FOREGROUND", null, this, VideoForegroundService.class);
        intent.putExtra(EXTRA_CONFERENCE_SESSION_NAME, eventName);
        intent.putExtra(EXTRA_CONFERENCE_SESSION_ID, eventId);
        startService(intent);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Keeps the display awake for as long as the window stays attached.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * The proximity path passes needRemoveListener = false so connection listeners stay registered
     * while the screen is dark.
     */
    private void disableMedia(boolean needRemoveListener) {
        if (!mediaAlreadyDisabled) {
            mediaAlreadyDisabled = true;

            if (needRemoveListener) {
                webrtcController.getSubscribeConnection().removeListener(mConnectionControllerListener);
                webrtcController.getPublishConnection().removeListener(mConnectionControllerListener);
                webrtcController.getContentConnection().removeListener(mConnectionControllerListener);
            }

            webrtcController.getSubscribeConnection().enableVideoRenderer(false);
            // Camera capture stays on during a configuration change such as rotation, so the
            // published stream is not cut by the recreation.
            if (!this.isChangingConfigurations())
                webrtcController.getPublishConnection().enableVideoCapture(false);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle out) {
        super.onSaveInstanceState(out);
        // The mode is stored by ordinal. The document is stored only when one was picked, and when
        // it is absent it reads back as null.
        out.putInt(EXTRA_MODE, mode.ordinal());
        if (documentToPresentAfterRestart != null)
            out.putSerializable(EXTRA_DOCUMENT, documentToPresentAfterRestart);
    }

    private void setupActionBar() {
        actionBar = (VideoActivityActionBarControl) findViewById(R.id.videoActivityActionBar);
        // Applies a deferred title resource first; otherwise it uses the session name from the
        // intent. This runs on every mode change, so the click listeners below are replaced each
        // time.
        if (pendingTitleResourceId != 0)
            this.setTitle(pendingTitleResourceId);
        else if (getIntent().hasExtra(EXTRA_CONFERENCE_SESSION_NAME)) {
            this.setTitle(getIntent().getStringExtra(EXTRA_CONFERENCE_SESSION_NAME));
        }

        actionBar.setLeaveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBackToLists();
            }
        });
        actionBar.setOptionsButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The options button opens the controls fragment's settings popup, anchored at the
                // button that was pressed.
                mExternalControlsFragment.showSettingsPopupDialog(v);
            }
        });
    }

    @Override
    public void showDialogFragment(String tag, DialogFragment fragment) {
        throw new RuntimeException("Not implemented");
    }

    @Override
    public void onBackPressed() {
        // Back closes the first visible panel in the order chat, description, settings,
        // statistics. With none open it tries to leave, and calls super only when goBackToLists
        // left at once without a confirmation dialog.
        if (mChatFragment != null && mChatFragment.isShown()) {
            mChatFragment.show(false, true, 0);
            mChatFragment.onBackPressed();
        } else if (mDescriptionFragment != null && mDescriptionFragment.isShown()) {
            mDescriptionFragment.show(false, true, 0);
        } else if (mVideoSettingsFragment != null && mVideoSettingsFragment.isShown()) {
            mVideoSettingsFragment.show(false, true, 0);
        } else if (mVideoStatisticsFragment != null && mVideoStatisticsFragment.isShown()) {
            mVideoStatisticsFragment.show(false, true, 0);
        } else if (goBackToLists())
            super.onBackPressed();
    }

    @Override
    public void setTitle(int titleResourceId) {
        // A resource title is deferred into pendingTitleResourceId until the action bar shows a
        // title. Otherwise it is resolved and routed through setTitle(CharSequence).
        if (actionBar.getEventTitle() != null)
            this.setTitle(getString(titleResourceId));
        else
            this.pendingTitleResourceId = titleResourceId;
    }

    @Override
    public void setTitle(CharSequence title) {
        // Also mirrors the text into the custom action bar once that bar exists.
        super.setTitle(title);
        if (actionBar != null)
            actionBar.setEventTitle(title.toString());
    }

    private void finishSession() {
        // The listener is removed before leave, so this activity is not called back for the state
        // change that leaving causes.
        sessionController.removeListener(this);
        sessionController.leave();
    }

    private void goHome(int messageResId) {
        // Defaults to MainActivity and adds extra_required_fragment = "rooms" for room
        // conferences. A messageResId of 0 shows no toast; goBackToLists passes 0, while
        // askForSessionStop passes eventStopped.
        Intent backIntent = getIntent().getParcelableExtra(EXTRA_GO_HOME_INTENT);
        if (backIntent == null)
            backIntent = new Intent(this, MainActivity.class);

        SessionModel model = sessionController.getModel();
        if (model != null && model.getConference().isRoom()) {
            backIntent.setExtrasClassLoader(getClassLoader());
            backIntent.putExtra("extra_required_fragment", "rooms");
        }

        if (messageResId > 0) {
            String message = getString(messageResId);
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }

        goBackwards(backIntent);
    }

    private void goToLoginActivity() {
        // Used when the session cannot be recovered; the fallback target is DefaultLoginActivity.
        Intent backIntent = getIntent().getParcelableExtra(EXTRA_ABORT_INTENT);
        if (backIntent == null)
            backIntent = new Intent(this, DefaultLoginActivity.class);
        goBackwards(backIntent);
    }

    private void goBackwards(Intent intent) {
        // Drops the foreground service before navigating. NEW_TASK with CLEAR_TASK clears the
        // task, so the target starts as the task's only activity.
        startService(new Intent("su.nornetia.meeting.action.LEAVE_FOREGROUND", null, this, VideoForegroundService.class));

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            goBackToLists();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    public boolean goBackToLists() {
        // Turns media off first, then navigates, then leaves the session. The return value tells
        // onBackPressed whether leaving already happened (true) or waits on the dialog (false).
        final Runnable goBackRunnable = new Runnable() {
            @Override
            public void run() {
                disableMedia(true);
                goHome(0);
                finishSession();
            }
        };

        Settings settings = Locator.locate(Settings.class);

        // With confirmation enabled, leaving happens only from the Yes button; No or cancelling
        // keeps the session.
        if(settings.isConfirmEventLeaving()) {
            confirmDialog = AlertDialogsHelper.createBuilder(this)
                    .setMessage(R.string.leaveSessionConfirmText)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            goBackRunnable.run();
                        }
                    })
                    .setNegativeButton(R.string.no, null).setCancelable(true).show();
            return false;
        }else {
            goBackRunnable.run();
            return true;
        }
    }

    @Override
    public void askForSessionStop() {
        // A confirmed stop navigates home with an eventStopped toast, stops all three connections
        // and detaches the listener so the coming state change is not handled here, then stops the
        // session.
        confirmDialog = AlertDialogsHelper.createBuilder(this)
                .setTitle(R.string.sessionStopping)
                .setMessage(R.string.sessionStoppingMsg)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        goHome(R.string.eventStopped);
                        webrtcController.getPublishConnection().stop();
                        webrtcController.getSubscribeConnection().stop();
                        webrtcController.getContentConnection().stop();
                        sessionController.removeListener(VideoActivity.this);
                        sessionController.stop();
                    }
                })
                .setNegativeButton(R.string.no, null).show();
    }

    // -- SessionController.Listener

    @Override
    public void onSessionStateChanged(SessionController sessionController, Object data) {
        Debug.log(VideoActivity.class, String.format("onSessionStateChanged, state = " + sessionController.getStateType()));
        // INTERMEDIATE and RECOVERING_AUTO show the overlay, the latter with rejoin text, and
        // close the recovery dialogs. Manual and no-network recovery hide the overlay and show the
        // session dialog. IDLE navigates home, and any other state clears both.
        switch (sessionController.getStateType()) {
            case INTERMEDIATE:
                loadingView.setText(null);
                progressContainerView.setProgress(true);
                hideManualRecoveringDialogs();
                break;
            case RECOVERING_AUTO:
                loadingView.setText(R.string.rejoiningEvent);
                progressContainerView.setProgress(true);
                hideManualRecoveringDialogs();
                break;
            case RECOVERING_MANUAL:
                progressContainerView.setProgress(false);
                showSessionManualRecoveringDialog(data);
                break;
            case RECOVERING_NO_INTERNETS:
                progressContainerView.setProgress(false);
                showSessionManualRecoveringDialog(getString(R.string.networkConnectionLost));
                break;
            case IDLE:
                // For IDLE the toast text comes from comet messages. It stays 0, meaning no toast,
                // when data is not a Comet or holds no session-finished message; when several such
                // messages arrive, the last one decides.
                int reasonString = 0;
                if (data instanceof Comet) {
                    Comet comet = (Comet) data;
                    if (comet.getMessages() != null && comet.getMessages().size() > 0) {
                        for (Comet.Message message : comet.getMessages()) {
                            if ("conferenceSessionFinishedEvent".equals(message.getName())) {
                                // A leaveConferenceReason of CONFERENCE_FINISHED selects
                                // eventStopped; any other value selects conferenceStillActive.
                                if ("CONFERENCE_FINISHED".equals(message.getPayload().node("leaveConferenceReason").value()))
                                    reasonString = R.string.eventStopped;
                                else reasonString = R.string.conferenceStillActive;
                            }
                        }
                    }
                }
                // isActive is inherited, and navigation home happens only while it is set.
                if (isActive)
                    goHome(reasonString);
                break;

            default:
                hideManualRecoveringDialogs();
                progressContainerView.setProgress(false);
        }

        // Any state other than ACTIVE dismisses the stored confirmation dialog, such as a pending
        // leave prompt during recovery.
        if (sessionController.getStateType() != SessionController.State.ACTIVE && this.confirmDialog != null)
            this.confirmDialog.dismiss();

    }

    @Override
    public void onSessionEventOccurred(SessionController sessionController, SessionController.Event event, Object data) {

        switch (event) {
            case CONNECTION_COUNT_BILLING_RESTRICTION_ENGAGED:
                showBillingConnectionLimitDialog();
                break;
            case ALERT_CHANGED:
                // data is a HashMap of strings: StartDate in SOAP time form, where an empty value
                // means no alert; Duration in seconds, which is parsed to an int even when
                // StartDate is empty; and AdminMessage.
                HashMap dataMap = (HashMap)data;
                String alertStartDate = (String)dataMap.get("StartDate");
                int alertDuration = Integer.valueOf((String)dataMap.get("Duration"));
                if(!"".equals(alertStartDate)) {
                    IVCSCalendar startDate = new IVCSCalendar(IVCSCalendar.fromSoapTime(alertStartDate));
                    IVCSCalendar endDate = new IVCSCalendar(IVCSCalendar.fromSoapTime(alertStartDate)).shift(Calendar.SECOND, alertDuration);
                    checkShowAdminAlert(startDate, endDate, dataMap.get("AdminMessage").toString());
                }
                break;
        }
    }

    @Override
    public void onModelChanged(SessionModel model, int what) {
        // Listener callbacks pass ignoreChat = false, so a takeover of the presentation by someone
        // else can switch modes.
        onModelChanged(model, what, false);
    }

    private void onModelChanged(SessionModel model, int what, boolean ignoreChat) {
        // Only updates with bit 0 of what set are processed: what = 2 returns early because 2 & 1
        // = 0, while what = 3 or -1 continue. A null model likewise only refreshes the menu.
        if (model == null || (what & 1) <= 0) {
            invalidateOptionsMenu();
            return;
        }

        // The title is updated only when one is already shown and the conference name differs from
        // it.
        if (actionBar != null) {
            String currentEventName = actionBar.getEventTitle();
            String updatedEventName = model.getConference().getName();
            if (currentEventName != null && !currentEventName.equals(updatedEventName))
                actionBar.setEventTitle(updatedEventName);
        }

        MediaRoomState.Value currentRoomState = model.getMediaRoomInfo().mCurrentRoomState.mValue;
        // Dedupe example: a token of "SCREENSHARE_DEMONSTRATION:42" following the same token
        // returns early, while a new owner id or a new room state continues.
        String newMediaStateToken = extractMediaStateToken(model);
        if (newMediaStateToken.equals(mediaStateToken)) {
            invalidateOptionsMenu();
            return;
        }

        mediaStateToken = newMediaStateToken;

        // Presentation mode means this screen is already in OUTGOING_DOCUMENT, or the presentation
        // owner id equals this user's participant id.
        boolean inDocumentMode = (this.mode == Mode.OUTGOING_DOCUMENT);
        boolean iAmPresentaterNow = model.getMediaRoomInfo().mPresentation != null && model.getUserParticipant().getId().equals(model.getMediaRoomInfo().mPresentation.mOwnerId.mId);
        boolean inPresentationMode = inDocumentMode || iAmPresentaterNow;

        // Viewer path: follow the room state unless an outgoing document viewer is added and
        // refuses interruption.
        if (!inPresentationMode) {
            Mode viewModeToSelect = selectModeForDemonstrationView(currentRoomState);
            boolean currentFragmentCanBeInterrupted = mOutgoingDocumentViewerFragment == null
                    || !mOutgoingDocumentViewerFragment.isAdded()
                    || mOutgoingDocumentViewerFragment.canInterrupt();
            boolean modeCanBeChanged = currentFragmentCanBeInterrupted;
            if (modeCanBeChanged && viewModeToSelect != this.mode)
                doChangeMode(viewModeToSelect, true);

        } else {
            // The presenter path reacts only to the four demonstration states; in any other room
            // state the current mode is left as it is.
            if (currentRoomState == MediaRoomState.Value.DOCUMENT_DEMONSTRATION ||
                    currentRoomState == MediaRoomState.Value.WHITEBOARD_DEMONSTRATION ||
                    currentRoomState == MediaRoomState.Value.SCREENSHARE_DEMONSTRATION ||
                    currentRoomState == MediaRoomState.Value.VIDEOFILE_DEMONSTRATION) {

                // This user became the presenter while the outgoing viewer is not shown. The code
                // switches to it, clears the muted-video notice and re-applies a document kept
                // from before a restart.
                if (!inDocumentMode) {
                    eventNotificationController.removeNotification(EventNotification.Type.VIDEO_MUTED_BY_USER);
                    doChangeMode(Mode.OUTGOING_DOCUMENT, true);
                    if (mOutgoingDocumentViewerFragment != null) {
                        if (documentToPresentAfterRestart != null)
                            mOutgoingDocumentViewerFragment.setDocument(documentToPresentAfterRestart);
                        mOutgoingDocumentViewerFragment.notifyDemonstratingNow();
                    }
                } else if (inPresentationMode && !iAmPresentaterNow) {

                    boolean currentFragmentCanBeInterrupted = !ignoreChat && (mOutgoingDocumentViewerFragment == null
                            || !mOutgoingDocumentViewerFragment.isAdded()
                            || mOutgoingDocumentViewerFragment.canInterrupt());
                    boolean modeCanBeChanged = currentFragmentCanBeInterrupted;

                    if (modeCanBeChanged) {
                        Mode newMode = null;
                        // Only the four states checked above reach this switch, so newMode is
                        // always assigned.
                        switch (currentRoomState) {
                            case DOCUMENT_DEMONSTRATION:
                                newMode = Mode.INCOMING_DOCUMENT;
                                break;
                            case WHITEBOARD_DEMONSTRATION:
                                newMode = Mode.WHITEBOARD;
                                break;
                            case SCREENSHARE_DEMONSTRATION:
                                newMode = Mode.SCREEN_SHARING;
                                break;
                            case VIDEOFILE_DEMONSTRATION:
                                newMode = mode.VIDEOFILE_DEMONSTRATION;
                                break;
                        }

                        doChangeMode(newMode, true);
                        Toast.makeText(this, R.string.documentPresentationInterruptedToast, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }

        invalidateOptionsMenu();
    }

    private Mode selectModeForDemonstrationView(MediaRoomState.Value currentState) {
        // Any room state other than the four demonstrations maps to FULLSCREEN_VIDEO.
        Mode viewToShow = Mode.FULLSCREEN_VIDEO;

        switch (currentState) {
            case DOCUMENT_DEMONSTRATION:
                viewToShow = Mode.INCOMING_DOCUMENT;
                break;
            case WHITEBOARD_DEMONSTRATION:
                viewToShow = Mode.WHITEBOARD;
                break;
            case SCREENSHARE_DEMONSTRATION:
                viewToShow = Mode.SCREEN_SHARING;
                break;
            case VIDEOFILE_DEMONSTRATION:
                viewToShow = Mode.VIDEOFILE_DEMONSTRATION;
                break;
        }
        return viewToShow;
    }

    public void goToAppropriateMode() {
        // Switches to the mode the room state calls for when it differs from the current one;
        // otherwise, or with no model, it falls back to FULLSCREEN_VIDEO. Example: a room in
        // WHITEBOARD_DEMONSTRATION while this screen is in OUTGOING_DOCUMENT goes to WHITEBOARD,
        // but the same room state while already in WHITEBOARD goes to FULLSCREEN_VIDEO.
        SessionModel sessionModel = sessionController.getModel();
        if (sessionModel != null) {
            MediaRoomState.Value currentMediaState = sessionModel.getMediaRoomInfo().mCurrentRoomState.mValue;
            Mode modeToSwitch = selectModeForDemonstrationView(currentMediaState);

            if (modeToSwitch != mode) {
                doChangeMode(modeToSwitch, true);
                return;
            }
        }
        doChangeMode(Mode.FULLSCREEN_VIDEO, true);
    }

    private void showBillingConnectionLimitDialog() {
        // Suppressed while the session recovery dialog is up. It is stored in confirmDialog, so a
        // later non-ACTIVE state dismisses it.
        if (!isFinishing() && manualSessionRecoveringDialog == null)
            confirmDialog = AlertDialogsHelper.createBuilder(this)
                    .setMessage(R.string.connectionLimitText)
                    .setNeutralButton(R.string.ok, null)
                    .show();
    }

    private void showVideoManualRecoveringDialog() {
        // At most one video recovery dialog exists at a time. Retry restarts only the connections
        // that are not running, and Cancel just dismisses.
        if (!isFinishing() && manualVideoRecoveringDialog == null) {
            manualVideoRecoveringDialog = AlertDialogsHelper.createBuilder(this)
                    .setTitle(R.string.connectionError)
                    .setMessage(R.string.serverUnavailable)
                    .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            webrtcController.getSubscribeConnection().restartIfNotRunning();
                            webrtcController.getPublishConnection().restartIfNotRunning();
                            webrtcController.getContentConnection().restartIfNotRunning();
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .create();
            manualVideoRecoveringDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                    // Clears the field only if it still refers to this dialog, so a newer dialog
                    // stored there is not lost.
                    if (manualVideoRecoveringDialog == dialog)
                        manualVideoRecoveringDialog = null;
                }
            });
            manualVideoRecoveringDialog.show();
        }
    }

    private void showSessionManualRecoveringDialog(Object data) {
        // Defaults to the generic join error with retry allowed. An ApiException whose error has
        // level 4 supplies its own localized text and retry flag; a String is shown verbatim, as
        // in the no-network state.
        String errorMessage = getString(R.string.eventJoinError);
        boolean retryPossible = true;

        if (data instanceof ApiException) {
            ApiError error = ((ApiException) data).getApiError();
            if (error != null && error.getLevel() == 4) {
                errorMessage = getString(error.getLocalizedMessageResourceId());
                retryPossible = error.isRetryPossible();
            }

        } else if (data instanceof String) {
            errorMessage = (String) data;
        }

        // A session dialog that is already showing is not replaced. The video dialog is closed
        // first, so only one recovery dialog is visible.
        if (!isFinishing() && manualSessionRecoveringDialog == null) {
            hideVideoManualRecoveringDialog();
            AlertDialog.Builder dialogBuilder = AlertDialogsHelper.createBuilder(this)
                    .setMessage(errorMessage)
                    .setNegativeButton(R.string.leaveSession, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finishSession();
                            goToLoginActivity();
                        }
                    })
                    .setCancelable(false);

            if (retryPossible) {
                dialogBuilder.setNeutralButton(R.string.retry, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Retry rejoins, passing null as the argument.
                        sessionController.join(null);
                    }
                });
            }

            manualSessionRecoveringDialog = dialogBuilder.create();
            manualSessionRecoveringDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                    if (manualSessionRecoveringDialog == dialog)
                        manualSessionRecoveringDialog = null;
                }
            });
            manualSessionRecoveringDialog.show();
        }
    }

    private void hideManualRecoveringDialogs() {
        // Skipped while finishing; onDestroy dismisses the dialogs in that case.
        if (!isFinishing()) {
            boolean dialogDismissed = manualSessionRecoveringDialog != null && manualSessionRecoveringDialog.isShowing();
            if (dialogDismissed) {
                manualSessionRecoveringDialog.dismiss();
                manualSessionRecoveringDialog = null;

            }
        }
        hideVideoManualRecoveringDialog();
    }

    private void hideVideoManualRecoveringDialog() {

        if (!isFinishing()) {
            boolean dialogDismissed = manualVideoRecoveringDialog != null && manualVideoRecoveringDialog.isShowing();
            if (dialogDismissed) {
                manualVideoRecoveringDialog.dismiss();
                manualVideoRecoveringDialog = null;

            }
        }

    }

    public void doChangeMode(Mode nextMode, boolean needResetVideoWindow) {
        // Logs each attempt to Crashlytics. The title is re-applied on every call, even when the
        // mode does not change.
        Crashlytics.log( "VideoActivity is trying to change mode to " + nextMode.toString());
        setupActionBar();
        // A swap happens only for a new mode on an activity that is not finishing. The old tagged
        // fragment is removed before mode is updated and the replacement is built.
        if (mode != nextMode && !isFinishing()) {
            Fragment oldFragment = getSupportFragmentManager().findFragmentByTag(TAG_CONTENT_FRAGMENT);
            if (oldFragment != null)
                getSupportFragmentManager().beginTransaction().remove(oldFragment).commitAllowingStateLoss();

            mode = nextMode;
            Fragment fragment = null;
            switch (nextMode) {
                case FULLSCREEN_VIDEO:

                    // Fullscreen adds no fragment. When this user is the only participant and has
                    // muted their own video, a notice with the audio-only text is posted;
                    // otherwise that notice is removed.
                    SessionModel sessionModel = sessionController.getModel();
                    WebrtcController webrtcController = Locator.locate(WebrtcController.class);
                    if (sessionModel != null) {
                        if (sessionModel.getMediaRoomInfo().mParticipantCount.intValue() == 1 && webrtcController.getPublishConnection().isVideoMutedByUser()) {
                            eventNotificationController.addNotification(new EventNotification(R.drawable.ic_video_huge_off, getString(R.string.videoQualityAudioOnly),
                                    0, null, false, false, EventNotification.Type.VIDEO_MUTED_BY_USER));
                        } else {
                            eventNotificationController.removeNotification(EventNotification.Type.VIDEO_MUTED_BY_USER);
                        }
                    }
                    break;

                case SCREEN_SHARING:
                    fragment = new ScreenSharingFragment();
                    break;

                case INCOMING_DOCUMENT:
                    fragment = new IncomingDocumentViewerFragment();
                    break;

                case OUTGOING_DOCUMENT:
                    fragment = new DocumentViewerFragment();
                    break;

                case WHITEBOARD:
                    fragment = new WhiteboardFragment();
                    break;

                case VIDEOFILE_DEMONSTRATION:
                    fragment = new VideoFileDemonstrationFragment();
                    break;
            }

            if (fragment != null) {
                // Tracks the fragment only when it is the outgoing document viewer, and clears the
                // field for the other fragment modes. FULLSCREEN_VIDEO does not reach this line,
                // so the field keeps its previous reference, whose isAdded check is then false.
                mOutgoingDocumentViewerFragment = (fragment instanceof DocumentViewerFragment) ? (DocumentViewerFragment) fragment : null;

                getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.contentFragmentContainer, fragment, TAG_CONTENT_FRAGMENT)
                        .commitAllowingStateLoss();
                // Running the pending transactions attaches the new fragment before returning, so
                // callers such as onActivityResult can call setDocument on it right away.
                getSupportFragmentManager().executePendingTransactions();
            }
        }

        // Runtime mode changes reset the video window layout; onCreate passes false and skips the
        // reset.
        if (needResetVideoWindow) {
            VideoWindowFragment videoWindow = (VideoWindowFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentVideoWindow);
            if (videoWindow != null)
                videoWindow.resetState();
        }

        WebView bannerBrowser = (WebView) findViewById(R.id.bannerContainer);
        if (bannerBrowser != null) {
            // The banner starts hidden. It is shown only on non-phone layouts wider than 640 px
            // whose event style enables a non-empty info block, with the HTML prefixed by a style
            // that removes body margin and padding.
            bannerBrowser.setVisibility(View.GONE);

            if (!isPhone()) {
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);

                if (dm.widthPixels > MINIMUM_BANNER_WIDTH) {
                    SessionModel sessionModel = sessionController.getModel();
                    if (sessionModel != null) {

                        EventStyleDTO styleDTO = sessionModel.getMediaRoomInfo().mCurrentSession.mEventStyle;
                        if (styleDTO.mUseInfoBlock && Strings.isNotNullOrEmpty(styleDTO.mInfoBlockContent)) {

                            String progressStyle = "<style>body {margin: 0; padding: 0}</style>";

                            String html = progressStyle + styleDTO.mInfoBlockContent;

                            bannerBrowser.setBackgroundColor(Color.BLACK);
                            bannerBrowser.loadData(html, "text/html; charset=utf-8", "utf-8");

                            bannerBrowser.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
                            bannerBrowser.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }
        invalidateOptionsMenu();
    }

    private void patchChatPadding() {

        // Non-phone layouts only: once the chat button has been laid out, the fullscreen chat's
        // right padding is set so its edge lines up with the button's centre.
        if (!isPhone() && mChatFragment != null) {
            final View participantsButton = findViewById(R.id.buttonShowChat);
            if (participantsButton != null) {
                participantsButton.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

                    @Override
                    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        // One-shot: the listener removes itself on the first layout pass, and the
                        // requestLayout below forces that pass.
                        view.removeOnLayoutChangeListener(this);

                        View fullscreenChatContainer = findViewById(R.id.containerFullscreenChat);
                        Rect globalVisibleRect = new Rect();
                        view.getGlobalVisibleRect(globalVisibleRect);
                        int left2 = globalVisibleRect.left;
                        int right2 = globalVisibleRect.width();
                        int chatBackgroundPadding = getResources().getDimensionPixelSize(R.dimen.chatBackgroundPadding);
                        // Example: a decor width of 1280, a button at left 1100 with width 80 and
                        // a chatBackgroundPadding of 16 give 1280 - 1100 - 40 - 16 = 124 px of
                        // right padding. right2 holds the width, so right2 / 2 is half the button.
                        int newPadding = getWindow().getDecorView().getWidth() - left2 - right2 / 2 - chatBackgroundPadding;
                        fullscreenChatContainer.setPadding(
                                getResources().getDimensionPixelSize(R.dimen.fullscreenChatPaddingLeft),
                                fullscreenChatContainer.getPaddingTop(),
                                newPadding,
                                fullscreenChatContainer.getPaddingBottom()
                        );
                    }
                });
                participantsButton.requestLayout();
            }
        }
    }

    private boolean isPhone() {
        return getResources().getBoolean(R.bool.isPhone);
    }

    @Override
    public void showNotification(Intent intent) {
        // Drops notifications whose EXTRA_NOTIFICATION_ID is 4 and whose session id matches this
        // screen's session; all others go to the base handler.
        if (4 == intent.getIntExtra("EXTRA_NOTIFICATION_ID", -1) &&
                Strings.indemnify(getIntent().getStringExtra(VideoActivity.EXTRA_CONFERENCE_SESSION_ID)).equals(intent.getStringExtra("EXTRA_NOTIFICATION_SESSION_ID")))
            return;

        super.showNotification(intent);
    }

    @Override
    protected void goToConference(MobileConferenceSessionInfoDTO sessionInfo) {
        // Switching conference: join the new session id, then stop the current media connections.
        sessionController.join(sessionInfo.mId.mId);
        webrtcController.getPublishConnection().stop();
        webrtcController.getSubscribeConnection().stop();
        webrtcController.getContentConnection().stop();
    }

    @Override
    public ExternalControls addControlView(ExternalControls.Container container, int orderIndex, View view) {
        // Returns this so calls can be chained. Without the controls fragment, the view is not
        // added and no error is raised.
        if (mExternalControlsFragment != null)
            mExternalControlsFragment.addControlView(container, orderIndex, view);
        return this;
    }

    @Override
    public void removeControlView(ExternalControls.Container container, View view) {
        if (mExternalControlsFragment != null)
            mExternalControlsFragment.removeControlView(container, view);
    }

    @Override
    public void hideControls(boolean hidden, boolean withAnimation) {
        // When hiding, the first visible panel in the order description, chat, settings,
        // statistics is closed instead, and the controls stay as they are. Showing, or hiding with
        // no panel open, changes the controls and the action bar.
        if (hidden && mDescriptionFragment != null && mDescriptionFragment.isShown()) {
            mDescriptionFragment.show(false, true, 0);
        } else if (hidden && mChatFragment != null && mChatFragment.isShown()) {
            mChatFragment.show(false, true, 0);
        } else if (hidden && mVideoSettingsFragment != null && mVideoSettingsFragment.isShown()) {
            mVideoSettingsFragment.show(false, true, 0);
        } else if (hidden && mVideoStatisticsFragment != null && mVideoStatisticsFragment.isShown()) {
            mVideoStatisticsFragment.show(false, true, 0);
        } else {
            hideControlsAndActionbar(hidden, withAnimation);
        }
    }

    /**
     * Closes the first open panel and returns false; it returns true only when no panel was open.
     */
    public boolean hideFloatingFragments() {

        if (mChatFragment != null && mChatFragment.isShown()) {
            mChatFragment.show(false, true, 0);
        } else if (mDescriptionFragment != null && mDescriptionFragment.isShown()) {
            mDescriptionFragment.show(false, true, 0);
        } else if (mVideoSettingsFragment != null && mVideoSettingsFragment.isShown()) {
            mVideoSettingsFragment.show(false, true, 0);
        } else if (mVideoStatisticsFragment != null && mVideoStatisticsFragment.isShown()) {
            mVideoStatisticsFragment.show(false, true, 0);
        } else {
            return true;
        }
        return false;
    }

    public void cancelPanelHiding() {
        // Removes every pending callback and message on uiHandler, not only the ones for panel
        // hiding.
        uiHandler.removeCallbacksAndMessages(null);
    }

    private void hideControlsAndActionbar(boolean hidden, boolean withAnimation) {
        if (withAnimation) {
            // The transition animation needs API 19 or higher; older devices get the same
            // visibility change without animation.
            if (Build.VERSION.SDK_INT >= 19) {
                Transition transition = new AutoTransition();
                transition.setDuration(200);
                TransitionManager.beginDelayedTransition((ViewGroup) findViewById(R.id.videoActivityRootView), transition);
            }
            hideControlsAndActionbar(hidden);
        } else {
            hideControlsAndActionbar(hidden);
        }
    }

    private void hideControlsAndActionbar(boolean hidden) {
        // Action bar visibility follows the controls only when the controls fragment exists.
        // INVISIBLE keeps the bar's layout space.
        if (mExternalControlsFragment != null) {
            if (actionBar != null)
                actionBar.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
            mExternalControlsFragment.hideControls(hidden, false);
        }
        // The paging buttons serve the outgoing document viewer, so they are toggled only in that
        // mode.
        if (mode == Mode.OUTGOING_DOCUMENT) {
            pagingButtons.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
        }
    }

    @Override
    public boolean isControlsHidden() {

        // A missing controls fragment counts as hidden.
        return mExternalControlsFragment == null || mExternalControlsFragment.isControlsHidden();
    }

    // -- ChatButtonController.Interface

    @Override
    public void onToggleChat(float chatOffset) {
        // Closes the other three panels before toggling chat, so at most one panel is open.
        // chatOffset is passed through to the chat panel.
        if (mChatFragment != null) {
            if (mDescriptionFragment != null && mDescriptionFragment.isShown())
                mDescriptionFragment.show(false, true, 0);

            if (mVideoSettingsFragment != null && mVideoSettingsFragment.isShown())
                mVideoSettingsFragment.show(false, true, 0);

            if (mVideoStatisticsFragment != null && mVideoStatisticsFragment.isShown())
                mVideoStatisticsFragment.show(false, true, 0);

            mChatFragment.show(!mChatFragment.isShown(), true, chatOffset);
        }
    }

    // -- DescriptionButtonController.Interface

    @Override
    public void onToggleDescription() {
        // Same exclusivity as the chat toggle: the other panels close first, then the description
        // panel flips.
        if (mDescriptionFragment != null) {

            if (mChatFragment != null && mChatFragment.isShown())
                mChatFragment.show(false, true, 0);

            if (mVideoSettingsFragment != null && mVideoSettingsFragment.isShown())
                mVideoSettingsFragment.show(false, true, 0);

            if (mVideoStatisticsFragment != null && mVideoStatisticsFragment.isShown())
                mVideoStatisticsFragment.show(false, true, 0);

            mDescriptionFragment.show(!mDescriptionFragment.isShown(), true, 0);
        }
    }

    // -- VideoSettingsButtonController.HostInterface

    @Override
    public void onShowVideoSettings() {
        // Same exclusivity: the other panels close first, then the settings panel flips between
        // shown and hidden.
        if (mVideoSettingsFragment != null) {
            if (mDescriptionFragment != null && mDescriptionFragment.isShown())
                mDescriptionFragment.show(false, true, 0);

            if (mChatFragment != null && mChatFragment.isShown())
                mChatFragment.show(false, true, 0);

            if (mVideoStatisticsFragment != null && mVideoStatisticsFragment.isShown())
                mVideoStatisticsFragment.show(false, true, 0);

            mVideoSettingsFragment.show(!mVideoSettingsFragment.isShown(), true, 0);
        }
    }

    @Override
    public void onToggleStatistics() {
        // Same exclusivity: the other panels close first, then the statistics panel flips between
        // shown and hidden.
        if (mVideoStatisticsFragment != null) {
            if (mDescriptionFragment != null && mDescriptionFragment.isShown())
                mDescriptionFragment.show(false, true, 0);

            if (mChatFragment != null && mChatFragment.isShown())
                mChatFragment.show(false, true, 0);

            if (mVideoSettingsFragment != null && mVideoSettingsFragment.isShown())
                mVideoSettingsFragment.show(false, true, 0);

            mVideoStatisticsFragment.show(!mVideoStatisticsFragment.isShown(), true, 0);
        }
    }

    // -- DocumentsListButtonController.Interface

    @Override
    public void onOpenDocuments() {
        // Needs a model whose conference has a root folder id; otherwise the button does nothing.
        SessionModel sessionModel = sessionController.getModel();
        if (sessionModel != null && sessionModel.getConference().getRootFolderId() != null)
            openDocuments(sessionModel.getConference().getRootFolderId());
    }

    private void openDocuments(String rootDirectoryId) {
        // Opens DocumentActivity for a result, starting at the root folder; the picked document
        // arrives in onActivityResult.
        Locator.locate(Crossroad.class).from(this).toActivity(DocumentActivity.class)
                .withExtra("extra_root_directory_id", rootDirectoryId)
                .goForResult(REQUEST_OPEN_DOCUMENT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picked document switches the screen to OUTGOING_DOCUMENT, whose fragment doChangeMode
        // attaches synchronously. The document is remembered for recreation before it is handed to
        // the viewer.
        if (Activity.RESULT_OK == resultCode && REQUEST_OPEN_DOCUMENT == requestCode) {
            eventNotificationController.removeNotification(EventNotification.Type.VIDEO_MUTED_BY_USER);
            doChangeMode(Mode.OUTGOING_DOCUMENT, true);
            if (mOutgoingDocumentViewerFragment != null) {
                DocumentResourceDto documentDTO = (DocumentResourceDto) data.getSerializableExtra("extra_document");
                documentToPresentAfterRestart = documentDTO;
                mOutgoingDocumentViewerFragment.setDocument(documentDTO);
            }
        }
    }

    private String extractMediaStateToken(SessionModel model) {
        // The token is the room state name, plus ":" and the presenter id when a presentation
        // exists, for example "WHITEBOARD_DEMONSTRATION:17" or plain "WHITEBOARD_DEMONSTRATION".
        String stateToken = model.getMediaRoomInfo().mCurrentRoomState.mValue.name();
        if (model.getMediaRoomInfo().mPresentation != null) {
            stateToken += ":" + model.getMediaRoomInfo().mPresentation.mOwnerId.mId;
        }
        return stateToken;
    }

    // -- VideoSettingsFragment.HostInterface
    @Override
    public void onVideoSettingsChanged(VideoQuality quality, VideoLayout layout) {
        // Refreshes the video window, then posts or removes the audio-only notice to match the
        // chosen quality.
        VideoWindowFragment videoWindow = (VideoWindowFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentVideoWindow);
        if (videoWindow != null)
            videoWindow.updateViews();

        if (quality == VideoQuality.AUDIO_ONLY) {
            eventNotificationController.addNotification(new EventNotification(R.drawable.ic_video_huge_off, getString(R.string.videoQualityAudioOnly),
                    0, null, false, false, EventNotification.Type.VIDEOQUALITY_AUDIO_ONLY));
        } else
            eventNotificationController.removeNotification(EventNotification.Type.VIDEOQUALITY_AUDIO_ONLY);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Acts only in portrait. A reading at or below 1 acquires the screen-off lock and a
        // reading above 1 releases it, so 0 (near) darkens the screen and 5 lights it again;
        // Android reports proximity in centimetres.
        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        if (isPortrait) {
            float distance = event.values[0];
            if (distance > 1 && mProximityWakelock != null && mProximityWakelock.isHeld())
                mProximityWakelock.release();
            if (distance <= 1 && mProximityWakelock != null && !mProximityWakelock.isHeld())
                mProximityWakelock.acquire();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) { /* unused */ }

    @Override
    public void onSwitchToWhiteboard() {
        // Ignored when the whiteboard is already shown, which avoids a needless reset of the video
        // window.
        if (mode != Mode.WHITEBOARD)
            doChangeMode(Mode.WHITEBOARD, true);
    }

    @Override
    public Mode getVideoActivityMode() {
        return mode;
    }

    @Override
    public void onDemonstrationViewModeChanged() {
        // Resets the video window so it lays out again for the new demonstration view.
        VideoWindowFragment videoWindow = (VideoWindowFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentVideoWindow);
        if (videoWindow != null)
            videoWindow.resetState();
    }

    private void checkShowAdminAlert(IVCSCalendar startDate, IVCSCalendar endDate, String adminMessage) {
        // Uses server time rather than device time, with both ends inclusive. Example: a start S
        // with a duration of 600 s ends at S+600, so server time S+300 or S+600 shows the dialog,
        // while S+601 does not.
        IVCSCalendar currentServerTime = IVCSCalendar.serverTime();
        if (currentServerTime.equalsOrAfter(startDate) && currentServerTime.equalsOrBefore(endDate)) {
            alertDialog = AlertDialogsHelper.createBuilder(this)
                    .setTitle(R.string.information)
                    .setMessage(adminMessage)
                    .setNeutralButton(R.string.ok, null)
                    .show();
        }
    }

    /**
     * Empty override, so this hook has no effect for this activity.
     */
    @Override
    protected void forbidOrientationChangeForPhones() {}

    /**
     * Registered on all three connections. Only connection controller events are acted on; the
     * state callbacks have empty bodies.
     */
    private class ConnectionControllerListener implements ConnectionController.StateListener {

        @Override
        public void onConnected(ConnectionController connectionController) {
        }

        @Override
        public void onIdleState(ConnectionController connectionController) {
        }

        @Override
        public void onConnectingStarted(ConnectionController connectionController, boolean isReconnect) {
        }

        @Override
        public void onConnectingFailed(ConnectionController connectionController, Connection.Error error) {
        }

        @Override
        public void onConnectionControllerEvent(ConnectionController connectionController, ConnectionController.Event event) {
            switch (event) {
                // An unrecoverable connection error shows the video retry dialog only while the
                // session is ACTIVE or UPDATE; in other session states it is ignored here.
                case UNRECOVERABLE_ERROR:
                    switch (sessionController.getStateType()) {
                        case ACTIVE:
                        case UPDATE:
                            showVideoManualRecoveringDialog();
                            break;
                    }
                    break;
            }
        }
    }
}
