/*
 * Joins a conference from a deep link. The intent URI supplies the host, the sid and userSessionId
 * query parameters, and a join or conference ticket in its fragment, and getJoinType classifies
 * the link from these. onCreate first leaves any running session and logs off when the link calls
 * for it, then shows the link form. That form's choices call back into this activity to take the
 * guest, registered, SID or credentials path. The userType and conferenceSessionId fields survive
 * recreation and go into the ticket and into the extras for VideoActivity or PollCardActivity once
 * LoginAndJoinProgressFragment reports back.
 */
package su.nornetia.meeting.ui.fragment.login.joinEventByUri;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import su.nornetia.meeting.R;
import su.nornetia.meeting.api.Api;
import su.nornetia.meeting.api.ApiCredentials;
import su.nornetia.meeting.api.ApiException;
import su.nornetia.meeting.api.ApiLoginSimplifier;
import su.nornetia.meeting.api.GuestCredentials;
import su.nornetia.meeting.api.RegisteredUserCredentials;
import su.nornetia.meeting.api.TokenCredentials;
import su.nornetia.meeting.controller.crossroad.Crossroad;
import su.nornetia.meeting.controller.fcm.GcmController;
import su.nornetia.meeting.controller.hostHistory.HostUsingHistoryController;
import su.nornetia.meeting.controller.session.SessionController;
import su.nornetia.meeting.controller.session.polls.QuestionnaireController;
import su.nornetia.meeting.soap.login.dto.ProfileDTO;
import su.nornetia.meeting.ui.PollCardActivity;
import su.nornetia.meeting.ui.VideoActivity;
import su.nornetia.meeting.ui.fragment.login.BaseLoginActivity;
import su.nornetia.meeting.ui.fragment.login.CredentialsFormFragment;
import su.nornetia.meeting.ui.fragment.login.DefaultLoginActivity;
import su.nornetia.meeting.ui.fragment.login.GuestNameFormFragment;
import su.nornetia.meeting.ui.fragment.login.LoginAndJoinProgressFragment;
import su.nornetia.meeting.ui.fragment.login.PasscodeFormFragment;
import su.nornetia.meeting.ui.fragment.login.RecoverPasswordFormFragment;
import su.nornetia.meeting.ui.fragment.login.joinEventById.dto.JoinEventByIdParams;
import su.nornetia.meeting.util.Locator;
import su.nornetia.meeting.util.Strings;

public class JoinWithUriActivity extends BaseLoginActivity implements JoinWithUriFragmentParentInterface, GuestNameFormFragment.Interface, PasscodeFormFragment.Interface, CredentialsFormFragment.Interface, LoginAndJoinProgressFragment.Interface, RecoverPasswordFormFragment.Interface {
    /**
     * Preferences file that holds the guest name written by saveGuestNameToPreferences and read by
     * loadGuestNameFromPreferences.
     */
    public static final String JOIN_WITH_GID_PREFERENCES = "gid_preferences";

    /**
     * The kind of identity the user chose. It stays UNKNOWN until a join path is picked and is
     * saved across recreation.
     */
    public enum UserType {
        GUEST,
        REGISTERED_USER,
        SID,
        UNKNOWN
    }

    /**
     * The kind of link, computed by getJoinType from the ticket text and the sid parameter.
     */
    public enum JoinType {
        TICKET,
        SID,
        PERSONAL,
        UNKNOWN
    }

    private final Api apiController = Locator.locate(Api.class);
    private final GcmController gcmController = Locator.locate(GcmController.class);

    /**
     * Tags used to find, remove or replace the fragments shown here. They are package-private, so
     * other classes in this package can use the same tags.
     */
    static final String FRAGMENT_JOIN_WITH_URI = "fragment_join_with_uri";
    static final String FRAGMENT_GUEST_NAME = "fragment_guest_name";
    static final String FRAGMENT_CHECK_PASSCODE_AND_JOIN = "fragment_check_passcode_and_join";
    static final String FRAGMENT_PROGRESS = "fragment_progress";
    static final String FRAGMENT_CREDENTIALS_FORM = "fragment_credentials_form";
    static final String FRAGMENT_RECOVER_PASSWORD = "fragment_recover_password";

    /**
     * Bundle keys for the two fields that onSaveInstanceState saves and onCreate restores.
     */
    private static final String EXTRA_CONFERENCE_SESSION_ID = "extra_conference_session_id";
    private static final String EXTRA_USER_TYPE = "extra_user_type";

    /**
     * Set by a fragment through setConferenceSessionId and null until then. It is used in tickets,
     * in questionnaire loading and in the extras for the next screen.
     */
    private String conferenceSessionId;
    private UserType userType = UserType.UNKNOWN;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any session that is not IDLE is left before the new link is handled, so the link does
        // not join on top of an old session.
        if (Locator.locate(SessionController.class).getStateType() != SessionController.State.IDLE)
            Locator.locate(SessionController.class).leave();
        // A URI with neither a sid parameter nor a join or conference fragment cannot be handled.
        // The activity closes and opens DefaultLoginActivity in a new task. This check also runs
        // on recreation.
        if (getSid() == null && getJoin() == null) {
            finish();
            Locator.locate(Crossroad.class).from(this).toActivity(DefaultLoginActivity.class).withNewTask().go();
        } else if (savedInstanceState == null) {
            // Reaching here means getSid or getJoin was non-null, so the intent data is present.
            // When the enableEditApiUri resource is false, the host text in the link is replaced
            // by the default host and the result is written back into the intent, so every later
            // getHost call returns the default host.
            if (!getResources().getBoolean(R.bool.enableEditApiUri)) {
                Uri uri = getIntent().getData();
                uri = Uri.parse(uri.toString().replace(uri.getHost(), Locator.locate(HostUsingHistoryController.class).getDefaultHost()));
                getIntent().setData(uri);
            }
            JoinWithUriActivity.JoinType joinType = getJoinType();
            Crashlytics.log("Deep link opened. Type: " + joinType.toString());
            // A SID link logs off a registered user who is logged in on the link host, because
            // onJoinAsSidSelected joins with a token from the link instead.
            switch (joinType) {
                case SID:
                    if (isLoggedIn())
                        apiController.logoff(true);
                    break;
                case TICKET:
                case PERSONAL:
                case UNKNOWN:
                default:
                    break;
            }
            if (getHost() != null && !getHost().equals(getInitialUserCredentials().getServer()) && isLoggedIn()) {
                apiController.logoff(true);
            }
            showFragment(new JoinWithUriFormFragment(), FRAGMENT_JOIN_WITH_URI, true);
        } else {
            // On recreation the fragment manager restores the fragments itself, so only the two
            // fields are read back here.
            conferenceSessionId = savedInstanceState.getString(EXTRA_CONFERENCE_SESSION_ID);
            userType = (UserType) savedInstanceState.getSerializable(EXTRA_USER_TYPE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(EXTRA_CONFERENCE_SESSION_ID, conferenceSessionId);
        outState.putSerializable(EXTRA_USER_TYPE, userType);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 9000 with result code 0 (Activity.RESULT_CANCELED) calls
        // disallowInstallationOfGoogleServices. Every other result is ignored.
        if (requestCode == 9000 && resultCode == 0)
            gcmController.disallowInstallationOfGoogleServices();
    }

    @Override
    public JoinWithUriActivity.JoinType getJoinType() {
        // The order of checks matters. A ticket starting with "t" is TICKET even when a sid is
        // present, another ticket with a sid is SID, and a ticket without a sid is PERSONAL. With
        // no ticket the result is UNKNOWN whatever the sid. Example: "#join:t42" gives "t42", so
        // TICKET, and "#conference:55" with a sid gives SID.
        if (getJoin() != null)
            if (getJoin().startsWith("t"))
                return JoinType.TICKET;
            else if (getSid() != null)
                return JoinType.SID;
            else
                return JoinType.PERSONAL;
        return JoinType.UNKNOWN;
    }

    @Override
    public void setConferenceSessionId(String sessionId) {
        conferenceSessionId = sessionId;
    }

    @Override
    public void skipJoinWithUriFragment() {
        // Removes the link form, if it is present, using commitAllowingStateLoss so the removal
        // does not throw after state was saved. It then shows the guest name form and leaves
        // userType as it was.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_JOIN_WITH_URI);
        if (fragment != null)
            getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        showFragment(new GuestNameFormFragment(), FRAGMENT_GUEST_NAME, true);
    }

    @Override
    public void onJoinWithCurrentCredentialsSelected() {
        // Both registered-user paths set userType first. This path goes straight to the passcode
        // form, while the other-credentials path shows a credentials form whose successful login
        // ends in checkPasscodeAndJoin.
        userType = UserType.REGISTERED_USER;
        showFragment(new PasscodeFormFragment(), FRAGMENT_CHECK_PASSCODE_AND_JOIN);
    }

    @Override
    public void onJoinWithOtherCredentialsSelected() {
        userType = UserType.REGISTERED_USER;
        showFragment(new CredentialsFormFragment(), FRAGMENT_CREDENTIALS_FORM);
    }

    @Override
    public void onEnterAppSelected() {
        Locator.locate(Crossroad.class).from(this).toActivity(DefaultLoginActivity.class).withNewTask().go();
    }

    @Override
    public void onGoToSignInByEventId(String gid, String gCode, String uri, Boolean cam, Boolean mic) {
        // Passes the id, code, URI and the cam and mic flags to DefaultLoginActivity, whose
        // target_fragment extra asks for its join-by-id form. Unlike the error path below, no new
        // task is requested.
        JoinEventByIdParams params = new JoinEventByIdParams(gid, gCode, uri, cam, mic);
        Locator.locate(Crossroad.class).from(this).toActivity(DefaultLoginActivity.class)
                .withExtra("target_fragment", "fragment_join_with_gid_form")
                .withExtra("fragment_join_with_gid_form_params", params)
                .go();
    }

    @Override
    public void onGoToMainWithError(String message) {
        // The message travels as extra_error to a DefaultLoginActivity started in a new task.
        Locator.locate(Crossroad.class).from(this).toActivity(DefaultLoginActivity.class)
                .withExtra("extra_error", message)
                .withNewTask()
                .go();
    }

    @Override
    public void onJoinAsGuestSelected() {
        // Marks the user as a guest before the name form appears.
        userType = UserType.GUEST;
        showFragment(new GuestNameFormFragment(), FRAGMENT_GUEST_NAME);
    }

    @Override
    public boolean isLoggedIn() {
        // True only when the API is not LOGGED_OUT, the credentials are RegisteredUserCredentials,
        // and their server equals the link host. Guest or token credentials, a missing link host,
        // or an ApiException all give false. Example: a link for host A with registered
        // credentials on host B gives false.
        try {
            String hostFromUrl = getHost();
            Api.StateType state = apiController.getState();
            Boolean hasCredentials = apiController.getCredentials() instanceof RegisteredUserCredentials;
            String serverFromCredentials = apiController.getCredentials().getServer();
            Log.d("LOGIN_BUG", "server: " + hostFromUrl + "; state: " + state + "; hasCredentials: " + hasCredentials + "; serverFromCredentials: " + serverFromCredentials);
            return state != Api.StateType.LOGGED_OUT && hasCredentials && hostFromUrl != null && hostFromUrl.equals(serverFromCredentials);
        } catch (ApiException e) {
            return false;
        }
    }

    @Override
    public ProfileDTO getCurrentUserProfileInfo() {
        try {
            // Any exception from getProfileInfo gives null, so callers must handle a missing
            // profile.
            return apiController.getProfileInfo();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void onCancel() {
        // Goes back one step by popping the fragment back stack.
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public ApiCredentials getCredentialsForPasscodeCheck(String passcode) {
        // Sets the link ticket, conferenceSessionId, the LINK source and the entered passcode on
        // the object returned by getCredentials. It returns null when getCredentials throws or
        // returns null.
        ApiCredentials credentials = null;
        try {
            credentials = apiController.getCredentials();
        } catch (ApiException e) {
            return null;
        }
        if (credentials != null)
            credentials.setTicket(getJoin(), conferenceSessionId, ApiCredentials.TicketSource.LINK, passcode);
        return credentials;
    }

    @Override
    public void join(ApiCredentials credentials) {
        // Guest or token credentials first log off the current user, while registered credentials
        // keep their session. The progress fragment then logs in and joins with these credentials,
        // and its outcomes are handled by the onLoginAndJoin and onQuestionnaire methods below.
        if (!(credentials instanceof RegisteredUserCredentials))
            apiController.logoff(true);
        getSupportFragmentManager().beginTransaction().replace(R.id.containerProgressFragment, new LoginAndJoinProgressFragment(credentials), FRAGMENT_PROGRESS).commitAllowingStateLoss();
}

    @Override
    public String getInitialLogin() {
        // The login is pre-filled from the initial credentials, while the password always starts
        // empty.
        return getInitialUserCredentials().getLogin();
    }

    @Override
    public String getInitialPassword() {
        return "";
    }

    @Override
    public boolean isRegisterEnabled() {
        // These flags configure the credentials form: no registration and no server choice, but
        // password recovery and cancel are offered.
        return false;
    }

    @Override
    public boolean isPasswordRecoveryEnabled() {
        return true;
    }

    @Override
    public List<String> getServersList() {
        // The only server offered is the link host, in a new mutable list. The list holds null
        // when the intent has no data.
        return new ArrayList<>(Collections.singletonList(getHost()));
    }

    @Override
    public boolean isServerSelectionEnabled() {
        return false;
    }

    @Override
    public boolean isCancelEnabled() {
        return true;
    }

    @Override
    public void onRegister(String server) {

    }

    @Override
    public void onRecoverPassword(String login, String server) {
        // The recovery form gets the login and server entered in the credentials form.
        showFragment(RecoverPasswordFormFragment.create(login, server), FRAGMENT_RECOVER_PASSWORD);
    }

    @Override
    public void saveConferenceNumberToPreferences(Long confNumber) {
    }

    @Override
    public void saveHostToPreferences() {
    }

    private String getSid() {
        // Reads the sid query parameter. It is null without intent data or without that parameter.
        return getIntent() != null && getIntent().getData() != null
                ? getIntent().getData().getQueryParameter("sid") : null;
    }

    @Override
    public String getJoin() {
        // The ticket is the URI fragment after a "join:" or "conference:" prefix, taken after
        // Strings.indemnify. Example: "#join:t42" gives "t42" and "#conference:55,abc" gives
        // "55,abc". Any other fragment gives null.
        if(getIntent() != null && getIntent().getData() != null) {
            String fragment = Strings.indemnify(getIntent().getData().getFragment());
            if(fragment.startsWith("join:"))
                return fragment.substring(5);
            else if(fragment.startsWith("conference:"))
                return fragment.substring(11);
        }
        return null;
    }

    @Override
    public UserType getUserType() {
        return userType;
    }

    private String getConferenceSessionIdFromUrl() {
        if(getIntent() != null && getIntent().getData() != null) {
            // Keeps the part of a "conference:" fragment before the first comma, so
            // "#conference:55,abc" gives "55". A "join:" fragment gives null.
            String fragment = Strings.indemnify(getIntent().getData().getFragment());
            if(fragment.startsWith("conference:"))
                return fragment.substring(11).split(",")[0];
        }
        return null;
    }

    @Override
    public String getHost() {
        // After the rewrite in onCreate, this is the default host whenever enableEditApiUri is
        // false.
        return getIntent() != null && getIntent().getData() != null
                ? getIntent().getData().getHost() : null;
    }

    // The port from the link is ignored; the default port is always used.
    @Override
    public int getPort() {
        int port = 443;
        if (getIntent() != null && getIntent().getData() != null && getIntent().getData().getPort() == -1) {

        }
        return port;
    }

    @Override
    public String getUserSessionId() {
        // Reads the userSessionId query parameter, or returns null without intent data.
        return getIntent() != null && getIntent().getData() != null
                ? getIntent().getData().getQueryParameter("userSessionId") : null;
    }

    @Override
    public GuestCredentials onGuestNameSelected(String guestName) {
        // Guest credentials target the link host with the chosen name and an empty string as the
        // last argument.
        return new GuestCredentials(apiController, getHost(), guestName, "");
    }

    @Override
    public void checkPasscodeAndJoin() {
        showFragment(new PasscodeFormFragment(), FRAGMENT_CHECK_PASSCODE_AND_JOIN);
    }

    @Override
    public void onJoinAsSidSelected() {
        // On the SID path the sid value becomes the token for TokenCredentials on the link host,
        // and the ticket carries no passcode. The progress fragment starts at once, with no
        // passcode form and no logoff.
        userType = UserType.SID;
        TokenCredentials credentials = new TokenCredentials(apiController, getHost(), getSid());
        credentials.setTicket(getJoin(), conferenceSessionId, ApiCredentials.TicketSource.LINK, null);
        getSupportFragmentManager().beginTransaction().replace(R.id.containerProgressFragment,
                new LoginAndJoinProgressFragment(credentials), FRAGMENT_PROGRESS).commit();
    }

    @Override
    public void login(final String login, final String password, final String server) {
        // The server argument is not used. Credentials always target the link host, which matches
        // the single-entry server list above.
        login(new RegisteredUserCredentials(apiController, login, password, getHost()));
    }

    private void login(final ApiCredentials credentials) {
        // Only a successful login moves on to the passcode form. A failed login leaves the current
        // form showing, and progress updates are ignored.
        new ApiLoginSimplifier().login(credentials, new ApiLoginSimplifier.Interface() {
            @Override
            public void onLoginFinished(boolean success) {
                if (success)
                    checkPasscodeAndJoin();
            }

            @Override
            public Context getContext() {
                return JoinWithUriActivity.this;
            }

            @Override
            public void onProgress(boolean enabled) {
            }
        });
    }

    @Override
    public void onLoginAndJoinFailed() {
        // Removes the progress fragment and leaves the earlier form fragments in place.
        removeIntermediateFragments();
    }

    @Override
    public void onQuestionnaireAnswerNeeded() {
        removeIntermediateFragments();
        // The questionnaire for conferenceSessionId is loaded before PollCardActivity opens, with
        // the same intent as both back and abort target. Unlike the video path, this activity
        // stays open.
        Locator.locate(QuestionnaireController.class).load(conferenceSessionId);
        Intent intent = getBackIntent();
        Locator.locate(Crossroad.class).from(this).toActivity(PollCardActivity.class)
                .withExtra("conference_session_id", conferenceSessionId)
                .withExtra("extra_back_intent", intent)
                .withExtra("extra_abort_intent", intent)
                .go();
    }

    @Override
    public void onLoginAndJoinSuccess(String sessionId, String conferenceSessionName) {
        removeIntermediateFragments();
        goToVideo(conferenceSessionName);
    }

    private void goToVideo(String conferenceSessionName) {
        // VideoActivity starts in a new task and this activity finishes, so returning depends on
        // the back and abort intents passed along.
        Intent intent = getBackIntent();
        Locator.locate(Crossroad.class).from(this).toActivity(VideoActivity.class)
                .withExtra("conference_session_id", conferenceSessionId)
                .withExtra("conference_session_name", conferenceSessionName)
                .withExtra("extra_back_intent", intent)
                .withExtra("extra_abort_intent", intent)
                .withNewTask()
                .go();
        finish();
    }

    @Override
    public void saveGuestNameToPreferences(String guestName) {
        SharedPreferences sp = getSharedPreferences(JOIN_WITH_GID_PREFERENCES, MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("guestName", guestName);
        // apply writes asynchronously. loadGuestNameFromPreferences returns "" when no name was
        // saved.
        editor.apply();
    }

    @Override
    public String loadGuestNameFromPreferences() {
        SharedPreferences sp = getSharedPreferences(JOIN_WITH_GID_PREFERENCES, MODE_PRIVATE);
        return sp.getString("guestName", "");
    }

    private Intent getBackIntent() {
        try {
            // Returns null when the credentials support conference management or when
            // getCredentials throws. Otherwise this activity's own intent, carrying the possibly
            // rewritten link, becomes the back and abort intent.
            return apiController.getCredentials().isConferenceManagementSupported() ? null : getIntent();
        } catch (ApiException e) {
            return null;
        }
    }

    private Intent getDefaultLoginActivityIntent() {
        return new Intent(this, DefaultLoginActivity.class);
    }

    private void removeIntermediateFragments() {
        // Despite the method's name, only the progress fragment is removed, if present, with state
        // loss allowed. The form fragments stay.
        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_PROGRESS) != null)
            getSupportFragmentManager().beginTransaction().remove(getSupportFragmentManager().findFragmentByTag(FRAGMENT_PROGRESS)).commitAllowingStateLoss();
    }
}
