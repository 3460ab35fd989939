package su.nornetia.meeting.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;

import su.nornetia.meeting.R;
import su.nornetia.meeting.api.ApiError;
import su.nornetia.meeting.api.ApiException;
import su.nornetia.meeting.controller.crossroad.Crossroad;
import su.nornetia.meeting.controller.session.SessionController;
import su.nornetia.meeting.controller.session.SessionModel;
import su.nornetia.meeting.controller.session.polls.QuestionnaireController;
import su.nornetia.meeting.ui.helpers.AlertDialogsHelper;
import su.nornetia.meeting.ui.view.HexagonLoadingView;
import su.nornetia.meeting.ui.view.ProgressContainerView;
import su.nornetia.meeting.util.Locator;
import su.nornetia.meeting.util.PermissionUtils;

/**
 * This activity is responsible for starting the videoconference session. It may only be launched by
 * passing the conference session name and ID via extras. If the camera, audio recording or phone state
 * permissions are denied it finishes.
 * It joins the session if not yet joined to. The activity reacts to session state changes and automatically switches
 * to VideoActivity if the call is connected or showing an error alert if the join fails. Handles Questionnaire state and
 * shows according alerts allowing for questionnaire load.
 *
 */
public class SessionStartActivity extends FragmentActivity implements ActivityCompat.OnRequestPermissionsResultCallback,
        SessionController.Listener {

    /**
     * Identifies the permission request started in onCreate(); onRequestPermissionsResult() does
     * not compare it.
     */
    private static final int REQUEST_CODE_FOR_PERMISSIONS = 1;

    /**
     * All three must be granted before joinSession() runs; the rationale checks in onCreate() test
     * them in this same order.
     */
    private static final String[] REQUIRED_PERMISSIONS_FOR_JOIN = new String[] {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_PHONE_STATE };

    /**
     * Extra key for Intent, telling whether the session should be joined right away after the questionnaire.
     */
    public static final String EXTRA_JOIN_AFTER_QUESTIONNAIRE = "EXTRA_JOIN_AFTER_QUESTIONNAIRE";

    /**
     * Bundle key under which onSaveInstanceState() stores alertShown.
     */
    public static final String EXTRA_SHOW_ALERT = "EXTRA_SHOW_ALERT";

    private final SessionController sessionController;
    private final QuestionnaireController questionnaireController;

    private ProgressContainerView progressContainerView;

    private AlertDialog alertDialog;

    /**
     * True only while the questionnaire alert is on screen; its dismiss listener resets it.
     */
    private boolean alertShown;

    /**
     * Obtains the session and questionnaire controllers
     */
    public SessionStartActivity() {
        // Both controllers are looked up at construction, so they exist before onCreate()
        // registers the listener.
        sessionController = Locator.locate(SessionController.class);
        questionnaireController = Locator.locate(QuestionnaireController.class);
    }

    /**
     * Set up contents and listeners needed for the Start Session activity
     * @param savedInstanceState
     * @category GUI changes
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_session_start);

        progressContainerView = (ProgressContainerView)findViewById(R.id.containerProgress);
        progressContainerView.setCustomProgressView(new HexagonLoadingView(this));
        progressContainerView.setShowProgressInFront(true);

        // Registered before any join() call, so state changes caused by joining reach
        // onSessionStateChanged().
        sessionController.addWeakListener(this);

        // conference name and ID are mandatory extras!
        if(getIntent() == null || getIntent().getExtras() == null
                || !getIntent().getExtras().containsKey("conference_session_id")
                || !getIntent().getExtras().containsKey("conference_session_name")) {
            // Fails fast, because joinSession() and the navigation helpers read both extras
            // without null checks.
            throw new IllegalArgumentException("Caller must provide EXTRA_CONFERENCE_SESSION_ID and EXTRA_CONFERENCE_SESSION_NAME extras");
        }

        // Joins at once only if all three are granted. Otherwise at most one rationale is shown,
        // for the first permission needing one; if none needs it, the system request is made.
        if (PermissionUtils.checkPermissions(this, REQUIRED_PERMISSIONS_FOR_JOIN)) {
            // we have permissions - go on
            joinSession();
        } else {
            // at least one permission is missing. If at least one needs rationale, we show it
            // if everything is granted, the callback will then call joinSession() and the process continues
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                // The rationale dialog never re-requests the permission; both of its buttons
                // finish this activity.
                showPermissionRationale(Manifest.permission.CAMERA);
            } else if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
                showPermissionRationale(Manifest.permission.RECORD_AUDIO);
            } else if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
                showPermissionRationale(Manifest.permission.READ_PHONE_STATE);
            } else {
                ActivityCompat.requestPermissions(this, REQUIRED_PERMISSIONS_FOR_JOIN, REQUEST_CODE_FOR_PERMISSIONS);
            }
        }
    }

    /**
     * Explains a denied permission. OK just finishes; Settings opens this app's system details
     * page and then finishes.
     */
    private void showPermissionRationale(String onePermission) {

        alertDialog = AlertDialogsHelper.createBuilder(this)
                .setMessage(getString(R.string.permissionNeeded, onePermission))
                .setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The settings screen opens in its own task, apart from this activity,
                        // which finishes right after.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                    }
                })
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Joins only when checkGrantResults() accepts the results; otherwise the activity finishes
        // without a rationale.
        if(PermissionUtils.checkGrantResults(grantResults)) {
            // all permissions accepted - go on
            joinSession();
        } else {
            finish();
        }
    }

    /** Start session, call joinSession() on sessionController */
    private void joinSession() {
        // obtain the conference name and session ID from the extras.
        // the extras are validated already in onCreate().
        Bundle extras = getIntent().getExtras();
        // Both extras were checked for presence in onCreate().
        String conferenceName = extras.getString("conference_session_name");
        setTitle(conferenceName);

        String conferenceId = extras.getString("conference_session_id");
        // A null current ID also counts as different. After leaving and rejoining, the switch
        // below still runs on the resulting state.
        if(!conferenceId.equals(sessionController.getConferenceSessionId())) {
            sessionController.leave(); // if the conference id changed from the previous join request, make sure to leave first
            sessionController.join(conferenceId);
        }

        switch (sessionController.getStateType()) {
            case IDLE:
                progressContainerView.setProgress(true, true);
                sessionController.join(conferenceId);
                break;
            case ACTIVE:
            case UPDATE:
                // With no model, an empty name is passed on to VideoActivity.
                String sessionName = sessionController.getModel() == null ? "" :
                        sessionController.getModel().getConference().getName();
                goToVideo(sessionName);
                // Removed after navigating, so this finishing activity gets no further state
                // callbacks.
                sessionController.removeListener(this);
                break;
            case RECOVERING_MANUAL:
                progressContainerView.setProgress(false, false);
                // The reason is an Object; showJoinErrorAlert() handles ApiException and String
                // and falls back to a generic message.
                showJoinErrorAlert(sessionController.getLastStateChangeReason());
                break;
            case RECOVERING_QUESTIONNAIRE:
                // After a submitted questionnaire the join is retried instead of prompting again.
                if (getIntent().getBooleanExtra(EXTRA_JOIN_AFTER_QUESTIONNAIRE, false)) { // called from PollCardActivity after questionnaire submit
                    progressContainerView.setProgress(true, true);
                    sessionController.join(conferenceId);
                } else {
                    progressContainerView.setProgress(false, false);
                    showQuestionnaireAlert();
                }
                break;
            default:
                // Other states keep the spinner and wait for onSessionStateChanged().
                progressContainerView.setProgress(true, true);
                break;
        }
    }

    /**
    * Stores if alert is shown in instance state
    * @param outstate
    * @category Application lifecycle
    */
    @Override
    protected void onSaveInstanceState(Bundle outstate) {
        super.onSaveInstanceState(outstate);
        outstate.putBoolean(EXTRA_SHOW_ALERT, alertShown);
    }

    /**
     *  Unregister from session controller self-registered listener
     * @category Application lifecycle
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with addWeakListener() in onCreate().
        sessionController.removeListener(this);
        // alertDialog holds the rationale, join-error or questionnaire dialog.
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
    }

    /**
     * Leave started session (if any) and finish the activity
     * @category Application lifecycle
     */
    @Override
    public void onBackPressed() {
        // The base class handles the back press before the session is left.
        super.onBackPressed();
        sessionController.leave();
    }

    /**
     * Event handler called by session controller. React to session state change and call alert dialogs if needed
     * @param sender, state
     * @category Events handling
     */
    @Override
    public void onSessionStateChanged(SessionController sender, Object state) {
        // The state type comes from the sender; the state argument is only passed on as an error
        // reason.
        switch (sender.getStateType()) {
            case ACTIVE:
            case UPDATE:
                // switch to video activity and finish this one
                String sessionName = sender.getModel() == null ? "" :
                        sender.getModel().getConference().getName();
                goToVideo(sessionName);
                sender.removeListener(this);
                break;
            case RECOVERING_MANUAL:
                progressContainerView.setProgress(false);
                showJoinErrorAlert(state);
                break;
            case RECOVERING_QUESTIONNAIRE:
                progressContainerView.setProgress(false);
                showQuestionnaireAlert();
                break;
            case INTERMEDIATE:
                progressContainerView.setProgress(true, true);
                break;
            case RECOVERING_NO_INTERNETS:
                progressContainerView.setProgress(false);
                // Passed as a String, so this text becomes the alert message as is.
                showJoinErrorAlert(getString(R.string.networkConnectionLost));
                break;
            // IDLE is handled only in joinSession(), which calls join() itself.
            case IDLE:
            default: // nothing to do for the remaining states
                break;
        }
    }

    /**
     * Event handler called by session controller. This activity currently does not implement media related events handling.
     * @param sender, updates type
     */
    @Override
    public void onModelChanged(SessionModel sender, int updatesType) {
    }

    /**
     * Show error alert when start session is failed for some reason
     * @param state, bundled error description data
     * */
    private void showJoinErrorAlert(Object state) {

        // Only an ApiError with level 4 supplies its own localized message. A null error, other
        // levels and other objects keep this generic text.
        String message = getString(R.string.eventJoinError);
        if (state instanceof ApiException) {
            ApiException apiException = (ApiException) state;
            ApiError error = apiException.getApiError();
            if (error != null && error.getLevel() == 4) {
                message = getString(error.getLocalizedMessageResourceId());
            }
        } else if (state instanceof String) {
            message = (String)state;
        }

        // Not cancelable, so OK is the only way out, and it leaves the session and finishes.
        alertDialog = AlertDialogsHelper.createBuilder(this)
                .setMessage(message)
                .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onAlertCancelled();
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * Show alert with questionnaire description and buttons
     * @category GUI changes
     * */
    private void showQuestionnaireAlert() {
        alertShown = true;
        AlertDialog alert = AlertDialogsHelper.createBuilder(this)
                .setCancelable(false)
                .setTitle(R.string.questionnaire)
                .setMessage(R.string.questionnaireAlertMessage)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onAlertCancelled();
                    }
                })
                .setPositiveButton(R.string.doAnswer, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onAlertConfirmed();
                    }
                }).create();

        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                alertShown = false;
            }
        });

        alertDialog = alert;
        alert.show();
    }

    /**
     * called by questionnaire alert, loads the questionnaire and starts the poll card activity
     * @category GUI changes, events handling
     */
    private void onAlertConfirmed() {
        // Loading starts before PollCardActivity opens, with both original extras forwarded.
        questionnaireController.load(sessionController.getConferenceSessionId());
        Locator.locate(Crossroad.class).from(this)
                .toActivity(PollCardActivity.class)
                .withExtra("conference_session_id", getIntent().getStringExtra("conference_session_id"))
                .withExtra("conference_session_name", getIntent().getStringExtra("conference_session_name"))
                .go();
        finish();
    }

    /**
     * Called by alert buttons, finish activity
     * @category GUI changes, events handling
     */
    private void onAlertCancelled() {
        // Leaving first ensures closing the alert also drops the pending session.
        sessionController.leave();
        finish();
    }

    /**
     * The name comes from the session model, not the extra. The back and abort intents are
     * forwarded unchanged, and the target starts in a new task.
     */
    private void goToVideo(String sessionName) {
        Locator.locate(Crossroad.class).from(this)
                .toActivity(VideoActivity.class)
                .withExtra("conference_session_id", getIntent().getStringExtra("conference_session_id"))
                .withExtra("conference_session_name", sessionName)
                .withExtra("extra_back_intent", getIntent().getParcelableExtra("extra_back_intent"))
                .withExtra("extra_abort_intent", getIntent().getParcelableExtra("extra_abort_intent"))
                .withNewTask()
                .go();
        finish();
    }
}
