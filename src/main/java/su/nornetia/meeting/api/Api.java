/*
 * Declares the abstract contract for a client session with the meeting server. It covers
 * credentials and login/logoff, state-change, error and comet listeners, and one accessor per SOAP
 * service binding. It also exposes the session token, the domain, profile and user-session info,
 * and hooks for reporting network loss and restore. Implementations decide how state moves between
 * the StateType values and when listeners are told.
 */
package su.nornetia.meeting.api;

import java.io.InputStream;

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
import su.nornetia.meeting.util.Version;
import su.nornetia.meeting.util.VersionNew;

public abstract class Api {

	/**
	 * Supplies the registration URL and the supported API version, in both the Version and the
	 * VersionNew form.
	 */
	public interface Defaults {
		public String getRegistrationUrl();

		public Version getSupportedApiVersion();
		
		public VersionNew getSupportedApiVersionNew();
	}

	public interface CometListener {
		/**
		 * @return true if comet was processed and false otherwise
		 */
		public boolean onCometArrived(final Comet comet);
	}

	/**
	 * Comet listeners are separate from Listener below; each one reports through its boolean
	 * result whether it handled a given comet.
	 */
	public abstract void addCometListener(final CometListener cometListener);

	public abstract void removeCometListener(final CometListener cometListener);

	/**
	 * The three states delivered to Listener.onStateChange, together with the current
	 * UserSessionInfoDTO.
	 */
	public enum StateType {
		LOGGED_IN, LOGGED_OUT, INTERMEDIATE;
	}

	/**
	 * Classifies the credentials in use; read through getCredentialsType.
	 */
	public enum CredentialsType {
		UNKNOWN, GUEST, TOKEN, REGISTERED_USER;
	}

	public interface Listener {
		/**
		 * The info argument accompanies every state change, so receivers get the session data
		 * together with the new state.
		 */
		void onStateChange(final StateType state, final UserSessionInfoDTO info);

		void onErrorOccurred(final ApiError error);
	}

	public abstract void addListener(final Api.Listener listener);

	public abstract void addWeakListener(final Listener listener);

	public abstract void removeListener(final Api.Listener listener);

	/**
	 * Declared to throw ApiException, so callers must handle failure rather than expect null.
	 */
	public abstract ApiCredentials getCredentials() throws ApiException;

	public abstract void setCredentials(final ApiCredentials credentials);

	public abstract void login(final boolean reset);

	public abstract void logoff(final boolean reset);

	public abstract LoginWebServiceSoapBinding getLoginService()
			throws ApiException;

	/**
	 * Overload taking an explicit server and port instead of the default login service.
	 */
	public abstract LoginWebServiceSoapBinding getLoginService(final String server, final int port)
			throws ApiException;

	public abstract ConferenceWebServiceSoapBinding getConferenceService()
			throws ApiException;

	public abstract NewMediaServiceSoapBinding getNewMediaService()
			throws ApiException;

	public abstract MobileAppWebServiceSoapBinding getMobileAppService()
			throws ApiException;
	
	public abstract NewMobileAppWebServiceSoapBinding getNewMobileAppService()
			throws ApiException;

	public abstract ContactWebServiceSoapBinding getContactService()
			throws ApiException;

	public abstract ConferenceTemplateWebServiceSoapBinding getConferenceTemplateService()
			throws ApiException;

	public abstract ChatWebServiceSoapBinding getChatService()
			throws ApiException;

	public abstract UserWebServiceSoapBinding getUserService()
			throws ApiException;

	public abstract NotificationWebServiceSoapBinding getNotificationService()
			throws ApiException;

	public abstract DocumentsWebServiceSoapBinding getDocumentsService()
			throws ApiException;

	public abstract InquiryWebServiceSoapBinding getInquiryService()
			throws ApiException;

	public abstract WhiteboardWebServiceSoapBinding getWhiteboardService()
			throws ApiException;

	/**
	 * Opens a stream for a server-relative path and throws ApiException on failure.
	 */
	public abstract InputStream openStream(final String path)
			throws ApiException;

	public abstract void notifyError(final ApiError error);

	/**
	 * ApiCredentials.prepareForJoin reads this token and hands it to bindTicket when a ticket has
	 * to be bound.
	 */
	public abstract String getSessionToken();

	/**
	 * Unlike getSessionToken, this may block until a token exists, so it throws
	 * InterruptedException. The stub Api built in ApiCredentials overrides it to return a fixed
	 * token, which lets a binding authenticate with a known token.
	 */
	public abstract String getSessionTokenOrWaitForIt() throws InterruptedException, ApiException;

	public abstract StateType getState();

	public abstract boolean isUserDriven();

	public abstract DomainDTO getDomainInfo();

	public abstract ProfileDTO getProfileInfo();

	public abstract UserSessionInfoDTO getUserSessionInfo();

	/**
	 * Tests one SystemSettingsConstants.Value flag.
	 */
	public abstract boolean isSystemSettingEnabled(SystemSettingsConstants.Value settingName);

	public abstract void notifyNetworkLost();

	public abstract void notifyNetworkRestored();

	/**
	 * Entry point through which incoming comets reach the registered CometListeners.
	 */
	public abstract void notifyCometArrived(final Comet comet);

	/**
	 * The stub Api in ApiCredentials returns "en" here.
	 */
	public abstract String getLocalizationToken();

	public abstract CredentialsType getCredentialsType();
}
