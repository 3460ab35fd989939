package su.nornetia.meeting.ui.fragment.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.List;

import su.nornetia.meeting.R;
import su.nornetia.meeting.api.Api;
import su.nornetia.meeting.api.ApiCredentials;
import su.nornetia.meeting.api.ApiException;
import su.nornetia.meeting.api.ApiLoginSimplifier;
import su.nornetia.meeting.api.GuestCredentials;
import su.nornetia.meeting.api.RegisteredUserCredentials;
import su.nornetia.meeting.controller.crossroad.Crossroad;
import su.nornetia.meeting.controller.fcm.GcmController;
import su.nornetia.meeting.controller.hostHistory.HostUsingHistoryController;
import su.nornetia.meeting.controller.session.polls.QuestionnaireController;
import su.nornetia.meeting.ui.MainActivity;
import su.nornetia.meeting.ui.PollCardActivity;
import su.nornetia.meeting.ui.VideoActivity;
import su.nornetia.meeting.ui.fragment.login.joinEventById.JoinWithGidActivity;
import su.nornetia.meeting.ui.fragment.login.joinEventById.JoinWithGidFormFragment;
import su.nornetia.meeting.ui.fragment.login.joinEventById.dto.JoinEventByIdParams;
import su.nornetia.meeting.ui.view.ProgressContainerView;
import su.nornetia.meeting.util.Locator;

/**
 * The login screen. Two tabs switch between the login form and the join-by-event-ID form; the
 * registration and password recovery forms open on top of the login form. Started with
 * EXTRA_TARGET_FRAGMENT = FRAGMENT_JOIN_WITH_GID_FORM it shows only the join-by-ID form, for the
 * event given in EXTRA_JOIN_WITH_GID_FORM_PARAMS. A successful login opens the main screen; a
 * successful join opens the video screen.
 */
public class DefaultLoginActivity extends BaseLoginActivity implements CredentialsFormFragment.Interface,
        RegisterFormFragment.Interface, RecoverPasswordFormFragment.Interface, JoinWithGidFormFragment.Interface,
        LoginAndJoinProgressFragment.Interface {

    public static final String EXTRA_TARGET_FRAGMENT = "target_fragment";
    public static final String EXTRA_JOIN_WITH_GID_FORM_PARAMS = "fragment_join_with_gid_form_params";

    static final String FRAGMENT_CREDENTIALS_FORM = "fragment_credentials_form";
    static final String FRAGMENT_REGISTER = "fragment_register";
    static final String FRAGMENT_RECOVER_PASSWORD = "fragment_recover_password";
    static final String FRAGMENT_JOIN_WITH_GID_FORM = "fragment_join_with_gid_form";
    static final String FRAGMENT_PROGRESS = "fragment_progress";

    private static final String EXTRA_CONFERENCE_SESSION_ID = "extra_conference_session_id";
    private static final String EXTRA_REGISTERED_LOGIN = "extra_registered_login";
    private static final String EXTRA_REGISTERED_SERVER = "extra_registered_server";

    /**
     * Request code of the Google Play services resolution dialog.
     */
    private static final int REQUEST_CODE_GOOGLE_SERVICES = 9000;

    private final Api apiController = Locator.locate(Api.class);

    private RadioButton radioTabLogin;
    private RadioButton radioTabEnterViaId;

    /**
     * The session being joined through the join-by-ID form.
     */
    private String conferenceSessionId;
    /**
     * Login and server of an account registered here; they prefill the login form.
     */
    private String registeredLogin;
    private String registeredServer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            conferenceSessionId = savedInstanceState.getString(EXTRA_CONFERENCE_SESSION_ID);
            registeredLogin = savedInstanceState.getString(EXTRA_REGISTERED_LOGIN);
            registeredServer = savedInstanceState.getString(EXTRA_REGISTERED_SERVER);
        }

        radioTabLogin = (RadioButton) findViewById(R.id.radioTabLogin);
        radioTabEnterViaId = (RadioButton) findViewById(R.id.radioTabEnterViaId);

        if (isJoinWithGidTarget()) {
            // Only the event's join form is offered, so there is nothing to switch to.
            setTabsVisible(false);
            if (savedInstanceState == null) {
                showJoinWithGidForm((JoinEventByIdParams) getIntent().getParcelableExtra(EXTRA_JOIN_WITH_GID_FORM_PARAMS));
            }
        } else {
            if (savedInstanceState == null) {
                showFragment(new CredentialsFormFragment(), FRAGMENT_CREDENTIALS_FORM, true);
                if (radioTabLogin != null) {
                    radioTabLogin.setChecked(true);
                }
            }
            // The tabs are set up after the initial check, so it does not switch fragments.
            CompoundButton.OnCheckedChangeListener tabListener = new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        onTabSelected(buttonView.getId());
                    }
                }
            };
            if (radioTabLogin != null) {
                radioTabLogin.setOnCheckedChangeListener(tabListener);
            }
            if (radioTabEnterViaId != null) {
                radioTabEnterViaId.setOnCheckedChangeListener(tabListener);
            }
            // The tabs switch only the two top-level forms, so they are hidden while a form is
            // stacked on top.
            getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
                @Override
                public void onBackStackChanged() {
                    setTabsVisible(getSupportFragmentManager().getBackStackEntryCount() == 0);
                }
            });
            setTabsVisible(getSupportFragmentManager().getBackStackEntryCount() == 0);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(EXTRA_CONFERENCE_SESSION_ID, conferenceSessionId);
        outState.putString(EXTRA_REGISTERED_LOGIN, registeredLogin);
        outState.putString(EXTRA_REGISTERED_SERVER, registeredServer);
    }

    @Override
    protected void onDestroy() {
        radioTabLogin = null;
        radioTabEnterViaId = null;
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_GOOGLE_SERVICES && resultCode == RESULT_CANCELED)
            Locator.locate(GcmController.class).disallowInstallationOfGoogleServices();
    }

    private boolean isJoinWithGidTarget() {
        return getIntent() != null && FRAGMENT_JOIN_WITH_GID_FORM.equals(getIntent().getStringExtra(EXTRA_TARGET_FRAGMENT));
    }

    private void setTabsVisible(boolean isVisible) {
        int visibility = isVisible ? View.VISIBLE : View.GONE;
        if (radioTabLogin != null) {
            radioTabLogin.setVisibility(visibility);
        }
        if (radioTabEnterViaId != null) {
            radioTabEnterViaId.setVisibility(visibility);
        }
    }

    private void onTabSelected(int tabId) {
        if (tabId == R.id.radioTabEnterViaId) {
            if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_JOIN_WITH_GID_FORM) == null) {
                showJoinWithGidForm(null);
            }
        } else if (tabId == R.id.radioTabLogin) {
            if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_CREDENTIALS_FORM) == null) {
                showFragment(new CredentialsFormFragment(), FRAGMENT_CREDENTIALS_FORM, true);
            }
        }
    }

    /**
     * Null params show the full form: event ID and server are typed in.
     */
    private void showJoinWithGidForm(JoinEventByIdParams params) {
        JoinWithGidFormFragment fragment = new JoinWithGidFormFragment();
        if (params != null) {
            Bundle args = new Bundle();
            args.putParcelable(JoinWithGidFormFragment.ARGUMENTS, params);
            fragment.setArguments(args);
        }
        showFragment(fragment, FRAGMENT_JOIN_WITH_GID_FORM, true);
    }

    //region #### Shared form callbacks
    /**
     * Leaves a stacked form. From the join-by-ID tab it goes back to the login tab; when nothing
     * is left to go back to, the screen closes.
     */
    @Override
    public void onCancel() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else if (!isJoinWithGidTarget() && radioTabLogin != null && !radioTabLogin.isChecked()) {
            radioTabLogin.setChecked(true);
        } else {
            finish();
        }
    }

    @Override
    public List<String> getServersList() {
        List<String> servers = new ArrayList<>();
        // With a fixed API URI only the default host is offered.
        if (getResources().getBoolean(R.bool.enableEditApiUri)) {
            servers.addAll(Locator.locate(HostUsingHistoryController.class).getHosts());
        } else {
            servers.add(Locator.locate(HostUsingHistoryController.class).getDefaultHost());
        }
        // The first entry becomes the field's value, so a server just registered on comes first.
        if (registeredServer != null && getResources().getBoolean(R.bool.enableEditApiUri)) {
            servers.remove(registeredServer);
            servers.add(0, registeredServer);
        }
        return servers;
    }

    @Override
    public boolean isServerSelectionEnabled() {
        return getResources().getBoolean(R.bool.enableEditApiUri);
    }
    //endregion

    //region #### CredentialsFormFragment.Interface
    @Override
    public void onRegister(String server) {
        showFragment(RegisterFormFragment.create(server), FRAGMENT_REGISTER);
    }

    @Override
    public void onRecoverPassword(String login, String server) {
        showFragment(RecoverPasswordFormFragment.create(login, server), FRAGMENT_RECOVER_PASSWORD);
    }

    @Override
    public void login(String login, String password, String server) {
        final RegisteredUserCredentials credentials = new RegisteredUserCredentials(apiController, login, password, server);
        new ApiLoginSimplifier().login(credentials,
                new ApiLoginSimplifier.Interface() {
                    @Override
                    public Context getContext() {
                        return DefaultLoginActivity.this;
                    }

                    @Override
                    public void onLoginFinished(boolean loggedIn) {
                        // A failed login leaves the user on the form; the simplifier shows the error.
                        if (loggedIn) {
                            // Kept for the next start: IVCSApplication loads them for auto-login.
                            credentials.save(DefaultLoginActivity.this);
                            Locator.locate(HostUsingHistoryController.class).notifyLoggedIn();
                            goToMain();
                        }
                    }

                    @Override
                    public void onProgress(boolean visible) {
                        showLoginProgress(visible);
                    }
                });
    }

    @Override
    public boolean isRegisterEnabled() {
        return true;
    }

    @Override
    public boolean isPasswordRecoveryEnabled() {
        return true;
    }

    @Override
    public boolean isCancelEnabled() {
        return false;
    }

    @Override
    public String getInitialLogin() {
        return registeredLogin != null ? registeredLogin : getInitialUserCredentials().getLogin();
    }

    @Override
    public String getInitialPassword() {
        return "";
    }
    //endregion

    //region #### RegisterFormFragment.Interface
    /**
     * Called before the success alert; its OK button then calls onCancel, which returns to the
     * login form prefilled with the new account.
     */
    @Override
    public void onRegistrationSuccess(String domain, String email, String name, String phone, String organization) {
        registeredLogin = email;
        registeredServer = domain;
    }
    //endregion

    //region #### JoinWithGidFormFragment.Interface
    @Override
    public void onJoinWithGid(String sessionId, String systemToken, String server, String guestName, String gidPasscode) {
        GuestCredentials credentials = new GuestCredentials(apiController, server, guestName, "");
        credentials.setTicket(systemToken, sessionId, ApiCredentials.TicketSource.GID, gidPasscode);
        join(sessionId, credentials);
    }

    @Override
    public void onJoinWithGid(String sessionId, String systemToken, String server, String email, String password, String gidPasscode) {
        RegisteredUserCredentials credentials = new RegisteredUserCredentials(apiController, email, password, server);
        credentials.setTicket(systemToken, sessionId, ApiCredentials.TicketSource.GID, gidPasscode);
        join(sessionId, credentials);
    }

    @Override
    public Long loadConferenceNumberFromPreferences() {
        SharedPreferences sp = getSharedPreferences(JoinWithGidActivity.JOIN_WITH_GID_PREFERENCES, MODE_PRIVATE);
        // 0 means nothing has been saved yet.
        return sp.getLong("gid", 0);
    }

    @Override
    public String loadGuestNameFromPreferences() {
        SharedPreferences sp = getSharedPreferences(JoinWithGidActivity.JOIN_WITH_GID_PREFERENCES, MODE_PRIVATE);
        return sp.getString("guestName", "");
    }
    //endregion

    //region #### LoginAndJoinProgressFragment.Interface
    @Override
    public void onLoginAndJoinSuccess(String conferenceId, String conferenceName) {
        removeProgressFragment();
        Intent backIntent = getBackIntent();
        Locator.locate(Crossroad.class).from(this).toActivity(VideoActivity.class)
                .withExtra("conference_session_id", conferenceSessionId)
                .withExtra("conference_session_name", conferenceName)
                .withExtra("extra_back_intent", backIntent)
                .withExtra("extra_abort_intent", backIntent)
                .withNewTask()
                .go();
        // The video screen runs in a new task, so back does not return here.
        finish();
    }

    @Override
    public void onQuestionnaireAnswerNeeded() {
        removeProgressFragment();
        // The questionnaire is loaded before PollCardActivity opens.
        Locator.locate(QuestionnaireController.class).load(conferenceSessionId);
        Intent backIntent = getBackIntent();
        Locator.locate(Crossroad.class).from(this).toActivity(PollCardActivity.class)
                .withExtra("conference_session_id", conferenceSessionId)
                .withExtra("extra_back_intent", backIntent)
                .withExtra("extra_abort_intent", backIntent)
                .go();
    }

    @Override
    public void onLoginAndJoinFailed() {
        // The form under the progress can be used again.
        removeProgressFragment();
    }

    @Override
    public void saveHostToPreferences() {
        Locator.locate(HostUsingHistoryController.class).notifyLoggedIn();
    }

    @Override
    public void saveConferenceNumberToPreferences(Long conferenceNumber) {
        if (conferenceNumber == null) {
            return;
        }
        getSharedPreferences(JoinWithGidActivity.JOIN_WITH_GID_PREFERENCES, MODE_PRIVATE)
                .edit()
                .putLong("gid", conferenceNumber)
                .apply();
    }

    @Override
    public void saveGuestNameToPreferences(String guestName) {
        getSharedPreferences(JoinWithGidActivity.JOIN_WITH_GID_PREFERENCES, MODE_PRIVATE)
                .edit()
                .putString("guestName", guestName)
                .apply();
    }
    //endregion

    /**
     * The progress fragment logs in with the credentials and joins their session, reporting back
     * through the LoginAndJoinProgressFragment.Interface callbacks.
     */
    private void join(String sessionId, ApiCredentials credentials) {
        conferenceSessionId = sessionId;
        // Guests drop the current session first. A registered user keeps it.
        if (!(credentials instanceof RegisteredUserCredentials))
            apiController.logoff(true);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.containerProgressFragment, new LoginAndJoinProgressFragment(credentials), FRAGMENT_PROGRESS)
                .commitAllowingStateLoss();
    }

    private void removeProgressFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_PROGRESS);
        if (fragment != null)
            getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
    }

    /**
     * Where the video screen returns to: the main screen (null) for users who manage conferences,
     * this login screen for everybody else.
     */
    private Intent getBackIntent() {
        try {
            return apiController.getCredentials().isConferenceManagementSupported() ? null : new Intent(this, DefaultLoginActivity.class);
        } catch (ApiException e) {
            return new Intent(this, DefaultLoginActivity.class);
        }
    }

    private void goToMain() {
        Locator.locate(Crossroad.class).from(this).toActivity(MainActivity.class).withNewTask().go();
        finish();
    }

    /**
     * Shows or hides the screen-wide progress over the forms while logging in.
     */
    private void showLoginProgress(boolean visible) {
        View container = findViewById(R.id.containerProgress);
        if (container instanceof ProgressContainerView) {
            ((ProgressContainerView) container).setProgress(visible);
        }
    }
}
