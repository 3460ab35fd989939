/*
 * Checks whether the server's mobile API version is compatible with the client's during login.
 * Entering the state starts a background task on the shared dedicated executor that asks the
 * mobile app service for its version. Back on the main thread, the task compares that with the
 * client's supported version. If they are compatible, it moves the supervisor to state 3 and
 * starts the app update check. Otherwise it reports a non-retryable level 4 error and moves to
 * state 4.
 */
package su.nornetia.meeting.api.fsm;

import android.app.Application;
import android.os.AsyncTask;

import su.nornetia.meeting.R;
import su.nornetia.meeting.api.Api;
import su.nornetia.meeting.api.ApiCredentials;
import su.nornetia.meeting.api.ApiError;
import su.nornetia.meeting.api.ApiException;
import su.nornetia.meeting.api.DegenerateApi;
import su.nornetia.meeting.api.LoginWay;
import su.nornetia.meeting.soap.login.dto.UserSessionInfoDTO;
import su.nornetia.meeting.soap.mobileApp.MobileAppWebServiceSoapBinding;
import su.nornetia.meeting.soap.mobileApp.dto.GetMobileApiVersion;
import su.nornetia.meeting.util.Debug;
import su.nornetia.meeting.util.Locator;
import su.nornetia.meeting.util.VersionNew;
import su.nornetia.meeting.util.appUpdate.UpdateAppService;
import su.nornetia.meeting.util.clientServerApiCheck.ClientServerApiCheckResult;
import su.nornetia.meeting.util.clientServerApiCheck.ClientServerApiChecker;
import su.nornetia.meeting.util.crashlytics.CrashlyticsService;

class CheckingCompatibilityState extends State {

	public CheckingCompatibilityState (StateMachineSupervisor supervisor, SharedProperties sharedProperties) {
		super (supervisor, sharedProperties);
	}

	@Override
	public void onEnter() {
		super.onEnter();
		CheckCompatibilityTask task = new CheckCompatibilityTask();
		task.executeOnExecutor(getSharedProperties().getDedicatedExecutor(), getSharedProperties().getCredentials());
	}
	
	@Override
	public Api.StateType getStateType() {
		// While the check runs the machine reports INTERMEDIATE, so ApiImpl arms its latch and
		// session-token callers wait.
		return Api.StateType.INTERMEDIATE;
	}

	private class CheckCompatibilityTask extends AsyncTask<ApiCredentials, Void, String> {

		/**
		 * Defaults to MANUAL and is overwritten in doInBackground. AsyncTask runs onPostExecute
		 * only after doInBackground returns, so tryToUpdateApp sees the value taken from the
		 * credentials.
		 */
		private LoginWay loginWay = LoginWay.MANUAL;

		@Override
		protected String doInBackground(ApiCredentials... credentials) {
			loginWay = credentials[0].getLoginWay();
			MobileAppWebServiceSoapBinding mobileAppService = credentials[0].createMobileAppService();
			// The binding gets a minimal Api that returns the session id held in the shared
			// properties, a fixed "en" localization token and a null session info.
			Api api = createStubbedApi(getSharedProperties().getUserSessionInfo());
			mobileAppService.setApi(api);
			try {
				GetMobileApiVersion request = new GetMobileApiVersion();
				return mobileAppService.getMobileApiVersion(request).mReturn;
			}
			catch (InterruptedException | ApiException e) {
				// A failed request yields null, which the checker later receives as an unknown
				// server version rather than the state aborting.
				return null;
			}
		}
		
		@Override
		protected void onPostExecute(String unormalizedVersion) {
			VersionNew apiVersion = null;
			// An unparsable version string is also left null, so both failure paths hand the
			// checker the same unknown version.
			if (unormalizedVersion != null) {
				try {
					apiVersion = new VersionNew (unormalizedVersion);
				}
				catch (NumberFormatException nfe) {
					; // ignore
				}
			}
			Api.Defaults defaults = Locator.locate(Api.Defaults.class);
			VersionNew clientApiVersion = defaults.getSupportedApiVersionNew();
			Debug.log(Api.class, "Api version: " + apiVersion);
			Debug.log(Api.class, "Client api version: " + clientApiVersion);
			CrashlyticsService.registerClientApiVersion(clientApiVersion);
			if (apiVersion != null) {
				CrashlyticsService.registerServerApiVersion(apiVersion);
			}

			// Only the three handled results cause a transition; each compatible or obsolete
			// outcome leaves this state.
			ClientServerApiCheckResult result = ClientServerApiChecker.Check(apiVersion, clientApiVersion);

			switch (result) {
				case COMPATIBLE:
					getSupervisor().changeState(3);
					tryToUpdateApp();
				break;
				
				case OBSOLETE_CLIENT: {
					getSupervisor().getListener().onErrorOccurred(getObsoleteClientError());
					getSupervisor().changeState(4);
					break;
				}

				case OBSOLETE_SERVER: {
					getSupervisor().getListener().onErrorOccurred(getObsoleteServerError());
					getSupervisor().changeState(4);
					break;
				}
			}
		}

		private ApiError getObsoleteClientError() {
			return new ApiError(4, false, R.string.clientIsTooOld);
		}
		
		private ApiError getObsoleteServerError() {
			return new ApiError(4, false, R.string.serverIsTooOld);
		}

		private Api createStubbedApi(final UserSessionInfoDTO userSessionInfo) {
			return new DegenerateApi() {
				@Override
				public String getSessionTokenOrWaitForIt() throws InterruptedException, ApiException {
					return userSessionInfo.mSessionId.mId;
				}
				@Override
				public String getLocalizationToken() {
					return "en";
				}
				@Override
				public UserSessionInfoDTO getUserSessionInfo() {
					return null;
				}
			};
		}

		private void tryToUpdateApp() {
			// The update service is told whether this login was manual, based on the login way
			// read from the credentials.
			UpdateAppService.start(Locator.locate(Application.class), loginWay == LoginWay.MANUAL);
		}
	}
}
