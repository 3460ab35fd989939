/*
 * Starts the application process by filling the Locator registry with one instance per service
 * interface in a fixed order, attaching broadcast receivers and setting process-wide HTTPS
 * defaults. The static application context is set before any service is constructed. Api and its
 * credentials are loaded before most controllers. The WebRTC controllers are registered at startup
 * only when camera and microphone permissions are already granted. registerWebrtcClasses is public
 * and can be called again later, and it skips anything already registered.
 */
package su.nornetia.meeting;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.support.v4.content.ContextCompat;

import com.facebook.stetho.Stetho;
import com.squareup.otto.Bus;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import su.nornetia.meeting.api.Api;
import su.nornetia.meeting.api.ApiCredentials;
import su.nornetia.meeting.api.ApiStateKeeper;
import su.nornetia.meeting.api.ApiStateKeeperImpl;
import su.nornetia.meeting.api.LocalizationNameProvider;
import su.nornetia.meeting.api.LocalizationNameProviderImpl;
import su.nornetia.meeting.api.RegisteredUserCredentials;
import su.nornetia.meeting.api.ResourcesDefaults;
import su.nornetia.meeting.api.fsm.ApiImpl;
import su.nornetia.meeting.controller.activeApiTask.ActiveApiTaskManager;
import su.nornetia.meeting.controller.activeApiTask.ActiveApiTaskManagerImpl;
import su.nornetia.meeting.controller.bluetoothStateListener.BluetoothConnectionStateListener;
import su.nornetia.meeting.controller.bluetoothStateListener.BluetoothConnectionStateListenerImpl;
import su.nornetia.meeting.controller.bluetoothStateListener.BluetoothStateBroadcastReceiver;
import su.nornetia.meeting.controller.calendar.CalendarController;
import su.nornetia.meeting.controller.calendar.CalendarControllerImpl;
import su.nornetia.meeting.controller.cellularCallStateListener.CellularCallStateListener;
import su.nornetia.meeting.controller.cellularCallStateListener.CellularCallStateListenerImpl;
import su.nornetia.meeting.controller.chat.ChatController;
import su.nornetia.meeting.controller.chat.ChatControllerImpl;
import su.nornetia.meeting.controller.conferenceList.ConferenceListControllerFactory;
import su.nornetia.meeting.controller.conferenceList.ConferenceListControllerFactoryImpl;
import su.nornetia.meeting.controller.connection.ConnectionController;
import su.nornetia.meeting.controller.connection.ConnectionControllerImpl;
import su.nornetia.meeting.controller.crossroad.Crossroad;
import su.nornetia.meeting.controller.crossroad.CrossroadImpl;
import su.nornetia.meeting.controller.fcm.GcmController;
import su.nornetia.meeting.controller.fcm.GcmControllerImpl;
import su.nornetia.meeting.controller.hostHistory.HostUsingHistoryController;
import su.nornetia.meeting.controller.hostHistory.HostUsingHistoryControllerImpl;
import su.nornetia.meeting.controller.notifications.EventNotificationController;
import su.nornetia.meeting.controller.notifications.EventNotificationControllerImpl;
import su.nornetia.meeting.controller.session.SessionController;
import su.nornetia.meeting.controller.session.SessionControllerImpl;
import su.nornetia.meeting.controller.session.polls.QuestionnaireController;
import su.nornetia.meeting.controller.session.polls.QuestionnaireControllerImpl;
import su.nornetia.meeting.controller.settings.Settings;
import su.nornetia.meeting.controller.settings.SettingsImpl;
import su.nornetia.meeting.controller.statistics.WebrtcStatsController;
import su.nornetia.meeting.controller.statistics.WebrtcStatsControllerImpl;
import su.nornetia.meeting.controller.ticker.Ticker;
import su.nornetia.meeting.controller.ticker.TickerImpl;
import su.nornetia.meeting.controller.webrtc.WebrtcController;
import su.nornetia.meeting.controller.webrtc.WebrtcControllerImpl;
import su.nornetia.meeting.service.ConnectionStateReceiver;
import su.nornetia.meeting.util.ActivityLifecycleManager;
import su.nornetia.meeting.util.Debug;
import su.nornetia.meeting.util.Locator;
import su.nornetia.meeting.util.crashlytics.CrashlyticsService;
import su.nornetia.meeting.util.image.DrawableCache;
import su.nornetia.meeting.util.image.LruDrawableCache;

public class IVCSApplication extends Application {

	public static final boolean DISABLE_CRASHLYTICS = false;

	/**
	 * Application-wide context, null until onCreate runs.
	 */
	private static Context context;

	public static Context getContext() {
		return context;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Assigned before any registration, so constructors run below get a non-null value from
		// getContext.
		context = getApplicationContext();

		Stetho.initializeWithDefaults(this);
		CrashlyticsService.registerCommonAppInfo();
		CrashlyticsService.registerDisplayInfo();

		// The Application itself goes into the registry so services can reach it without a context
		// argument.
		Locator.register(Application.class, this);

		Locator.register(Ticker.class, new TickerImpl());
		Locator.register(Settings.class, new SettingsImpl());
		Locator.register(LocalizationNameProvider.class, new LocalizationNameProviderImpl());
		Locator.register(CellularCallStateListener.class, new CellularCallStateListenerImpl());
		Locator.register(ConnectionController.class, new ConnectionControllerImpl());

		// Must come after the Settings registration above, because it reads the auto-login flag
		// from Settings through Locator.
		loadAndRegisterApi();

		setupHttpsUrlConnection();

		{
			// The manager is both registered and hooked into lifecycle callbacks, so activities
			// created after this point are reported to it.
			ActivityLifecycleManager manager = new ActivityLifecycleManager(this);
			Locator.register(ActivityLifecycleManager.class, manager);
			registerActivityLifecycleCallbacks(manager);
		}

		Locator.register(HostUsingHistoryController.class, new HostUsingHistoryControllerImpl());
		Locator.register(GcmController.class, new GcmControllerImpl());

		Locator.register(Api.Defaults.class, new ResourcesDefaults(this));

		Locator.register(DrawableCache.class, new LruDrawableCache());


		// register classes which required registered Webrtc classes
		// if we have rights to use camera and user microphone

		if (
				ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
						&&
						ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
				) {
			// Checked once at startup. If either permission is missing, WebrtcController and
			// WebrtcStatsController stay absent from Locator until registerWebrtcClasses is called
			// again.
			registerWebrtcClasses();
		}

		Locator.register(SessionController.class, new SessionControllerImpl());
		Locator.register(EventNotificationController.class, new EventNotificationControllerImpl());

		Locator.register(ChatController.class, new ChatControllerImpl());
		Locator.register(CalendarController.class, new CalendarControllerImpl());

		// The receiver is registered on the application, so it stays attached for the life of the
		// process.
		registerReceiver(
				new ConnectionStateReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
		);

		// The listener is placed in Locator before the Bluetooth broadcast receiver below is
		// attached.
		Locator.register(BluetoothConnectionStateListener.class, new BluetoothConnectionStateListenerImpl());

		registerReceiver(
				new BluetoothStateBroadcastReceiver(), new IntentFilter(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)
		);
		Locator.register(QuestionnaireController.class, new QuestionnaireControllerImpl());

		Locator.register(Crossroad.class, new CrossroadImpl());

		Locator.register(ConferenceListControllerFactory.class, new ConferenceListControllerFactoryImpl());
		// Bus is registered last, after every other service here has been constructed.
		Locator.register(Bus.class, new Bus());
	}

	/* Register classes which required Webrtc for starting confereces and calls */
	public void registerWebrtcClasses() {
		// Each check keeps repeat calls from replacing an existing controller. A call after
		// permissions are granted fills in only what startup skipped.
		if (!Locator.isRegistered(WebrtcController.class)) {
			Locator.register(WebrtcController.class, new WebrtcControllerImpl(this));
		}
		if (!Locator.isRegistered(WebrtcStatsController.class)) {
			Locator.register(WebrtcStatsController.class, new WebrtcStatsControllerImpl());
		}
	}

	private static void setupHttpsUrlConnection() {
		// Replaces the hostname check for every HttpsURLConnection in the process. A name passes
		// if it contains the fixed domain fragment; otherwise it passes only when it exactly
		// equals the server name from ApiCredentials.getVerifyServer().
		HttpsURLConnection.setDefaultHostnameVerifier(
				new HostnameVerifier() {
					@Override
					public boolean verify(String s, SSLSession sslSession) {
						if (s.contains(".crashlytics.com")) {
							return true;
						} else {
							return ApiCredentials.getVerifyServer().equals(s);
						}
					}
				}
		);

		/* All-trusting Trust Manager */
		try {
			// Create a trust manager that does not validate certificate chains
			TrustManager[] trustAllCerts = {
					new X509TrustManager() {
						public java.security.cert.X509Certificate[] getAcceptedIssuers() {
							return null;
						}

						public void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException {}

						public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {}
					}
			};
			// Install the all-trusting trust manager
			SSLContext sc = SSLContext.getInstance("TLS");
			sc.init(null, trustAllCerts, null);
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
		} catch (Exception e) {
			// Any failure while creating or initializing the TLS context is rethrown unchecked, so
			// it propagates out of onCreate.
			throw new RuntimeException("Cannot setup HttpsUrlConnection", e);
		}
	}

	/**
	 * Api and the task manager are registered before the credentials load, and the loader receives
	 * the same Api instance. Only credentials of the registered-user kind are applied. Any other
	 * kind is loaded and logged but not set on the Api here.
	 */
	private void loadAndRegisterApi() {
		ApiImpl api = new ApiImpl();
		Locator.register(Api.class, api);

		Locator.register(ActiveApiTaskManager.class, new ActiveApiTaskManagerImpl());

		ApiCredentials credentials = ApiCredentials.load(this, api);
		Debug.log(Api.class, "Credentials loaded: " + credentials);

		// The state keeper is registered whether or not the credentials are used, so later code
		// can always locate it.
		ApiStateKeeper keeper = ApiStateKeeperImpl.obtain(this);
		Locator.register(ApiStateKeeper.class, keeper);

		if (credentials instanceof RegisteredUserCredentials) {
			api.setCredentials(credentials);
			// An automatic login starts only when the keeper reports a login is needed and the
			// user setting allows auto-login. Both the credentials check above and this condition
			// must hold.
			if (keeper.isNeedToLogin() && Locator.locate(Settings.class).isAutoLoginEnabled()) {
				api.login(false);
			}
		}


	}
}
