/*
 * Implements the app's Api by handing login, logout, credentials and session state to a
 * StateMachineSupervisor and acting as that supervisor's listener. Service getters build SOAP
 * bindings from the supervisor's current credentials and throw ApiException when it has none.
 * Callers that need a session token while the machine is INTERMEDIATE block on a CountDownLatch.
 * onStateChange creates that latch on entering INTERMEDIATE and releases it on LOGGED_IN or
 * LOGGED_OUT. State changes and errors reach registered listeners on the main thread, while comets
 * go synchronously to comet listeners until one consumes them.
 */
package su.nornetia.meeting.api.fsm;

import android.os.Handler;
import android.os.Looper;

import com.crashlytics.android.Crashlytics;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import su.nornetia.meeting.R;
import su.nornetia.meeting.api.Api;
import su.nornetia.meeting.api.ApiCredentials;
import su.nornetia.meeting.api.ApiError;
import su.nornetia.meeting.api.ApiException;
import su.nornetia.meeting.api.GuestCredentials;
import su.nornetia.meeting.api.LocalizationNameProvider;
import su.nornetia.meeting.api.RegisteredUserCredentials;
import su.nornetia.meeting.api.TokenCredentials;
import su.nornetia.meeting.controller.activeApiTask.ActiveApiTaskManager;
import su.nornetia.meeting.service.Comet;
import su.nornetia.meeting.soap.chat.ChatWebServiceSoapBinding;
import su.nornetia.meeting.soap.conference.ConferenceWebServiceSoapBinding;
import su.nornetia.meeting.soap.conferenceTemplate.ConferenceTemplateWebServiceSoapBinding;
import su.nornetia.meeting.soap.contact.ContactWebServiceSoapBinding;
import su.nornetia.meeting.soap.documents.DocumentsWebServiceSoapBinding;
import su.nornetia.meeting.soap.inquiry.InquiryWebServiceSoapBinding;
import su.nornetia.meeting.soap.login.LoginWebServiceSoapBinding;
import su.nornetia.meeting.soap.login.dto.DomainDTO;
import su.nornetia.meeting.soap.login.dto.ProfileDTO;
import su.nornetia.meeting.soap.login.dto.SystemSettingsConstants;
import su.nornetia.meeting.soap.login.dto.UserSessionInfoDTO;
import su.nornetia.meeting.soap.media.NewMediaServiceSoapBinding;
import su.nornetia.meeting.soap.mobileApp.MobileAppWebServiceSoapBinding;
import su.nornetia.meeting.soap.newMobileApp.NewMobileAppWebServiceSoapBinding;
import su.nornetia.meeting.soap.notification.NotificationWebServiceSoapBinding;
import su.nornetia.meeting.soap.user.UserWebServiceSoapBinding;
import su.nornetia.meeting.soap.whiteboard.WhiteboardWebServiceSoapBinding;
import su.nornetia.meeting.util.Debug;
import su.nornetia.meeting.util.EventDispatcher;
import su.nornetia.meeting.util.Locator;

public class ApiImpl extends Api implements Api.Listener {

	/**
	 * Created by enableLatch(true) and counted down and cleared by enableLatch(false). Waiters
	 * keep their own reference, so clearing the field still releases them.
	 */
	private volatile CountDownLatch latch;

	private final EventDispatcher<Listener> apiListenerEventDispatcher = new EventDispatcher<>();
	/**
	 * Listener callbacks are posted here so they run on the main thread whichever thread reported
	 * the change.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * The supervisor gets this object as its listener, so its state changes and errors come back
	 * through onStateChange and onErrorOccurred.
	 */
	private final StateMachineSupervisor supervisor = new StateMachineSupervisor(this);
	private final EventDispatcher<CometListener> cometListenerEventDispatcher = new EventDispatcher<>();

	private LocalizationNameProvider localizationNameProvider = Locator.locate(LocalizationNameProvider.class);

	@Override
	public void login(boolean isUserDriven) {
		Crashlytics.log("Trying to log in... Credentials type: " + getCredentialsType().toString());
		// Only user-initiated logins are reported to the ActiveApiTaskManager; both kinds reach
		// the supervisor with the flag kept.
		if (isUserDriven) {
			Locator.locate(ActiveApiTaskManager.class).notifyUserWantsToLogin();
		}
		supervisor.login(isUserDriven);
	}

	@Override
	public void logoff(boolean isUserDriven) {
		Crashlytics.log("Trying to log out...");
		if (isUserDriven) {
			Locator.locate(ActiveApiTaskManager.class).notifyUserWantsToLogoff();
		}
		supervisor.logout(isUserDriven);
	}

	/**
	 * Every service getter and getCredentials go through this, so each throws the same
	 * ApiException when the current state holds no credentials.
	 */
	private ApiCredentials obtainCredentialsOrDie() throws ApiException {
		ApiCredentials credentials = supervisor.getCredentials();
		if (credentials == null) {
			throw new ApiException("No credentials available in current state");
		}
		return credentials;
	}

	@Override
	public LoginWebServiceSoapBinding getLoginService() throws ApiException {
		return obtainCredentialsOrDie().createLoginService();
	}

	/**
	 * Unlike the no-argument overload, this needs no credentials, so it works before any login.
	 */
	@Override
	public LoginWebServiceSoapBinding getLoginService(String server, int port) {
		String filepart = ApiCredentials.generateFilePart("Login");
		return new LoginWebServiceSoapBinding (server, port, filepart);
	}

	@Override
	public ConferenceWebServiceSoapBinding getConferenceService()
			throws ApiException {
		return obtainCredentialsOrDie().createConferenceService();
	}

	@Override
	public NewMobileAppWebServiceSoapBinding getNewMobileAppService()
			throws ApiException {
		return obtainCredentialsOrDie().createNewMobileAppService();
	}

	@Override
	public ContactWebServiceSoapBinding getContactService() throws ApiException {
		return obtainCredentialsOrDie().createContactService();
	}

	@Override
	public ConferenceTemplateWebServiceSoapBinding getConferenceTemplateService() throws ApiException {
		return obtainCredentialsOrDie().createConferenceTemplateService();
	}

	@Override
	public ChatWebServiceSoapBinding getChatService() throws ApiException {
		return obtainCredentialsOrDie().createChatService();
	}

	@Override
	public UserWebServiceSoapBinding getUserService() throws ApiException {
		return obtainCredentialsOrDie().createUserService();
	}

	@Override
	public NewMediaServiceSoapBinding getNewMediaService() throws ApiException {
		return obtainCredentialsOrDie().createNewMediaService();
	}

	@Override
	public MobileAppWebServiceSoapBinding getMobileAppService() throws ApiException {
		return obtainCredentialsOrDie().createMobileAppService();
	}

	@Override
	public NotificationWebServiceSoapBinding getNotificationService() throws ApiException {
		return obtainCredentialsOrDie().createNotificationService();
	}

	@Override
	public DocumentsWebServiceSoapBinding getDocumentsService()	throws ApiException {
		return obtainCredentialsOrDie().createDocumentsService();
	}

	@Override
	public InquiryWebServiceSoapBinding getInquiryService() throws ApiException {
		return obtainCredentialsOrDie().createInquiryService();
	}

	@Override
	public WhiteboardWebServiceSoapBinding getWhiteboardService() throws ApiException {
		return obtainCredentialsOrDie().createWhiteboardService();
	}

	/**
	 * Yields a session id only in LOGGED_IN or INTERMEDIATE and only when a session exists;
	 * otherwise null. The state and the session are read inside one block synchronized on the
	 * supervisor.
	 */
	private String getExistingSession() {
		String sessionToken = null;
		synchronized (supervisor) {
			StateType state = supervisor.getStateType();
			switch (state) {
				case LOGGED_IN:
				case INTERMEDIATE: {
					UserSessionInfoDTO session = supervisor.getSession();
					if (session != null) {
						sessionToken = session.mSessionId.mId;
					}
					break;
				}
			}
		}
		return sessionToken;
	}

	private synchronized CountDownLatch obtainLatch() {
        return latch;
	}

	@Override
	public String getSessionToken() {
		String sessionToken = getExistingSession();
		return (sessionToken == null)? "" : sessionToken;
	}

	@Override
	public String getSessionTokenOrWaitForIt() throws InterruptedException, ApiException {
		return getSessionTokenOrWaitForItRecursive(false);
	}

	/**
	 * First tries an existing session, and without one needs a latch to wait on. With no latch it
	 * asks the supervisor to retry once. If that produced a latch, it calls itself with
	 * hasAlreadyRetried true, which skips the session check and goes straight to waiting.
	 * Recursion is at most one level deep, because the second call never retries.
	 */
	public String getSessionTokenOrWaitForItRecursive(boolean hasAlreadyRetried) throws InterruptedException, ApiException {
		String sessionToken = hasAlreadyRetried? null : getExistingSession();
		if (sessionToken != null) {
			return sessionToken;
		}

		CountDownLatch latch = obtainLatch();
		if (latch == null) {
			if (!hasAlreadyRetried) {
				supervisor.retry();
				latch = obtainLatch();
			}

			if (latch == null) {
				final ApiException exception = new ApiException("No clue to wait for a session");
				Debug.log(Api.class, exception.getMessage());
				throw exception;
			}
			else {
				Debug.log(Api.class, "Api retrying...");
				return getSessionTokenOrWaitForItRecursive(true);
			}
		}

		Debug.log(Api.class, "Waiting for latch...");
		// The await result is ignored: whether the latch was released or 15 seconds passed,
		// re-reading the session decides the outcome. A release caused by reaching LOGGED_OUT also
		// ends in the exception below, since no session exists then.
		latch.await(15, TimeUnit.SECONDS);
		sessionToken = getExistingSession();
		if (sessionToken == null) {
			final ApiException exception = new ApiException("No session has became available in 15 seconds");
			Debug.log(Api.class, exception.getMessage());
			throw exception;
		}
		else {
			Debug.log(Api.class, "Session restored and passed out");
			return sessionToken;
		}
	}

	@Override
	public String getLocalizationToken()  {
		return localizationNameProvider.getLocalizationToken();
	}

	@Override
	public void notifyNetworkLost() {
		// Network loss is reported as a non-retryable level 2 error, so onErrorOccurred stops the
		// supervisor and releases waiters unless the state is INTERMEDIATE.
		final ApiError error = new ApiError(2, false, R.string.networkConnectionLost);
		onErrorOccurred(error);
	}

	@Override
	public void notifyNetworkRestored() {
		supervisor.retry();
	}

	@Override
	public void addListener(Listener listener) {
		synchronized (apiListenerEventDispatcher) {
			apiListenerEventDispatcher.addListener(listener);
		}
	}

	@Override
	public void addWeakListener(Listener listener) {
		synchronized (apiListenerEventDispatcher) {
			apiListenerEventDispatcher.addWeakListener(listener);
		}
	}

	@Override
	public void removeListener(Listener listener) {
		synchronized (apiListenerEventDispatcher) {
			apiListenerEventDispatcher.removeListener(listener);
		}
	}

	@Override
	public void addCometListener(CometListener listener) {
		synchronized (cometListenerEventDispatcher) {
			cometListenerEventDispatcher.addWeakListener(listener);
		}
	}

	@Override
	public void removeCometListener(CometListener listener) {
		synchronized (cometListenerEventDispatcher) {
			cometListenerEventDispatcher.removeListener(listener);
		}
	}

	@Override
	public void notifyCometArrived (Comet comet) {
		// Listeners are copied before being called and are then called in the order getListeners
		// returned them, still under the dispatcher lock. The loop stops at the first one that
		// returns true.
		List<CometListener> listeners = new ArrayList<Api.CometListener>();
		synchronized (cometListenerEventDispatcher) {
			for (CometListener listener : cometListenerEventDispatcher.getListeners()) {
				listeners.add(listener);
			}

			for (CometListener listener : listeners) {
				final boolean cometConsumed = listener.onCometArrived(comet);
				if (cometConsumed) {
					break;
				}
			}
		}
	}

	@Override
	public void notifyError(ApiError error) {
		onErrorOccurred(error);
	}

	@Override
	public ApiCredentials getCredentials() throws ApiException {
		return obtainCredentialsOrDie();
	}

	@Override
	public void setCredentials(ApiCredentials credentials) {
		supervisor.setCredentials(credentials);
	}

	/**
	 * With no credentials, or with a type matching none of the three checks, the result is
	 * UNKNOWN.
	 */
	@Override
	public CredentialsType getCredentialsType() {
		ApiCredentials credentials = supervisor.getCredentials();
		if (credentials != null) {
			if (credentials instanceof RegisteredUserCredentials) {
				return CredentialsType.REGISTERED_USER;
			} else if (credentials instanceof GuestCredentials) {
				return CredentialsType.GUEST;
			} else if (credentials instanceof TokenCredentials) {
				return CredentialsType.TOKEN;
			}
		}
		return CredentialsType.UNKNOWN;
	}

	@Override
	public StateType getState() {
		return supervisor.getStateType();
	}

	@Override
	public ProfileDTO getProfileInfo() {
		ProfileDTO profile = null;
		UserSessionInfoDTO sessionInfo = supervisor.getSession();
		if (sessionInfo != null) {
			profile = sessionInfo.mProfile;
		}
		return profile;
	}

	@Override
	public DomainDTO getDomainInfo() {
		DomainDTO domain = null;
		UserSessionInfoDTO sessionInfo = supervisor.getSession();
		if (sessionInfo != null) {
			domain = sessionInfo.mDomain;
		}
		return domain;
	}

	@Override
	public UserSessionInfoDTO getUserSessionInfo() {
		return supervisor.getSession();
	}

	@Override
	public boolean isUserDriven() {
		return supervisor.isUserDriven();
	}

	/**
	 * A missing session, client settings object or settings map surfaces as a NullPointerException
	 * and counts as disabled. Only a stored value equal to "true" ignoring case enables the
	 * setting: "TRUE" does, "1" does not.
	 */
	@Override
	public boolean isSystemSettingEnabled(SystemSettingsConstants.Value systemSetting) {
		try {
			SystemSettingsConstants constants = new SystemSettingsConstants(systemSetting);
			UserSessionInfoDTO userSessionInfo = getUserSessionInfo();

			String isSettingEnabledStr = userSessionInfo.mClientSettings.mSettings.get(constants);

			return String.valueOf(true).equalsIgnoreCase(isSettingEnabledStr);
		} catch (NullPointerException ex) {
			return false;
		}
	}

	@Override
	public InputStream openStream(String path) throws ApiException {
		try {
			String server = getCredentials().getServer();
			int port = getCredentials().getPortSafe();
			HttpsURLConnection connection = (HttpsURLConnection)new URL("https", server, port, path).openConnection();
			return connection.getInputStream();
		} catch (Exception e) {
			throw new ApiException(e.getMessage(), e, null);
		}
	}


	/**
	 * INTERMEDIATE arms the latch so session callers wait; LOGGED_IN or LOGGED_OUT releases them;
	 * any other state leaves it alone. Listeners are notified in every case.
	 */
	@Override
	public void onStateChange(StateType state, UserSessionInfoDTO session) {
		switch (state) {
		case LOGGED_IN:
		case LOGGED_OUT:
			enableLatch(false);
			break;
			
		case INTERMEDIATE:
			enableLatch(true);
			break;
			
		default:
			break;
		}
		notifyListenersAboutStateChange(state);
	}

	private void notifyListenersAboutStateChange(final StateType state) {
		for (final Api.Listener listener : apiListenerEventDispatcher.getListeners()) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// The session is read when the posted task runs on the main thread, not when
					// the change occurred.
					listener.onStateChange(state, supervisor.getSession());
				}
			});
		}
	}
	
	/**
	 * Arming keeps an existing latch, so earlier and new waiters share it. Disarming counts it
	 * down before dropping it, and with a count of 1 that single countDown wakes every thread
	 * blocked in await.
	 */
	private synchronized void enableLatch(boolean enabled) {
		if (enabled) {
			if (latch == null) {
				latch = new CountDownLatch(1);
			}
		}
		else {
			if (latch != null) {
				latch.countDown();
			}
			latch = null;
		}
	}

	@Override
	public void onErrorOccurred(final ApiError error) {
		Debug.log(Api.class, "Notified about error: " + error);
		// Only level 2 errors stop the supervisor, and only when it is not already logging in or
		// out: a request still made with the ended session would drop that login or logout. A
		// retryable one makes sure a latch is in place so that callers keep waiting; a non-retryable one
		// releases them. Other levels are only forwarded.
		if (error.getLevel() == 2 && supervisor.getStateType() != StateType.INTERMEDIATE) {
			supervisor.shutdown(error.isRetryPossible());
			enableLatch(error.isRetryPossible());
		}
		// Listeners learn of every error, whatever its level or the supervisor's state.
		notifyListenersAboutErrorOccurred(error);
	}

	private void notifyListenersAboutErrorOccurred(final ApiError error) {
		for (final Api.Listener listener : apiListenerEventDispatcher.getListeners()) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onErrorOccurred(error);
				}
			});
		}
	}
}
