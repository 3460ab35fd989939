/*
 * Holds the server host, the port and the conference ticket for one connection, and builds every
 * SOAP service binding from them. It persists itself to the "credentials" SharedPreferences under
 * its concrete class name, and load later re-creates that same subclass through reflection.
 * Subclasses must supply a public (Api, SharedPreferences) constructor and implement login; they
 * can add fields to the saved data by overriding onSave. Before joining a conference,
 * prepareForJoin may bind the stored ticket. It does this through a conference binding whose Api
 * is replaced by a stub that returns the current session token.
 */
package su.nornetia.meeting.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.net.URISyntaxException;

import su.nornetia.meeting.soap.chat.ChatWebServiceSoapBinding;
import su.nornetia.meeting.soap.conference.ConferenceWebServiceSoapBinding;
import su.nornetia.meeting.soap.conference.dto.BindTicket2;
import su.nornetia.meeting.soap.conferenceTemplate.ConferenceTemplateWebServiceSoapBinding;
import su.nornetia.meeting.soap.contact.ContactWebServiceSoapBinding;
import su.nornetia.meeting.soap.documents.DocumentsWebServiceSoapBinding;
import su.nornetia.meeting.soap.inquiry.InquiryWebServiceSoapBinding;
import su.nornetia.meeting.soap.login.LoginWebServiceSoapBinding;
import su.nornetia.meeting.soap.login.dto.UserSessionInfoDTO;
import su.nornetia.meeting.soap.media.NewMediaServiceSoapBinding;
import su.nornetia.meeting.soap.mobileApp.MobileAppWebServiceSoapBinding;
import su.nornetia.meeting.soap.newMobileApp.NewMobileAppWebServiceSoapBinding;
import su.nornetia.meeting.soap.notification.NotificationWebServiceSoapBinding;
import su.nornetia.meeting.soap.user.UserWebServiceSoapBinding;
import su.nornetia.meeting.soap.userRecovery.UserRecoveryWebServiceSoapBinding;
import su.nornetia.meeting.soap.whiteboard.WhiteboardWebServiceSoapBinding;
import su.nornetia.meeting.util.Debug;

public abstract class ApiCredentials {

	private static final String SCHEME_PATTERN = "^[a-zA-Z]+://";

	private final Api api;

	private String ticketId;

	private TicketSource ticketSource;

	private String passcode;

	/**
	 * Static, so it is shared by all instances. Each constructor that parses a server overwrites
	 * it, and the restoring constructor sets it too. The null-server branch and a
	 * URISyntaxException leave it unchanged.
	 */
	private static String verifyServer;

	public enum TicketSource {
		GID, LINK
	};

	private String server;
	
	private String conferenceSessionId;

	/**
	 * MANUAL for credentials built from a server string; the restoring constructor switches it to
	 * AUTO.
	 */
	private LoginWay loginWay = LoginWay.MANUAL;

	/**
	 * A null server gives an empty host and UNDEFINED_PORT. If the URI fails to parse, server
	 * stays null and port stays 0, because neither field is assigned.
	 */
	public ApiCredentials(String server, final Api api) {
		this.api = api;
		if (server == null) {
			this.port = UNDEFINED_PORT;
			this.server = "";
		} else {
			try {
				server = "https://" + server.replaceFirst(SCHEME_PATTERN, "");
				final URI uri = new URI(server);
				this.port = uri.getPort() != UNDEFINED_PORT ? uri.getPort() : UNDEFINED_PORT;
				this.server = uri.getHost();
				ApiCredentials.verifyServer=uri.getHost();
			} catch (final URISyntaxException e) {
				Debug.log(e);
			}
		}
	}
	
	public static synchronized String getVerifyServer() {
		return verifyServer;
	}
	
	public LoginWay getLoginWay() {
		return loginWay;
	}

	private int port;

	/**
	 * Equality looks only at conferenceSessionId, server and ticketId. Port, passcode,
	 * ticketSource and loginWay are ignored.
	 */
	@Override
	public boolean equals(final Object other) {
		if (this == other)
			return true;
		if (other == null || getClass() != other.getClass())
			return false;

		final ApiCredentials that = (ApiCredentials) other;

		if (conferenceSessionId == null ? that.conferenceSessionId != null : !conferenceSessionId.equals(
				that.conferenceSessionId))
			return false;
		if (server == null ? that.server != null : !server.equals(that.server))
			return false;
		if (ticketId == null ? that.ticketId != null : !ticketId.equals(that.ticketId))
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = server != null ? server.hashCode() : 0;
		result = 31 * result + (ticketId != null ? ticketId.hashCode() : 0);
		result = 31 * result + (conferenceSessionId != null ? conferenceSessionId.hashCode() : 0);
		return result;
	}

	/**
	 * Reads back the keys written by onSave, so the key names in both methods must match.
	 * ticketSource is not saved, so it is null after a restore.
	 */
	protected ApiCredentials(final Api api, final SharedPreferences preferences) {
		this.api = api;
		server = preferences.getString("server", "");
		ApiCredentials.verifyServer=server;
		port = preferences.getInt("port", UNDEFINED_PORT);
		ticketId = preferences.getString("ticket", null);
		conferenceSessionId = preferences.getString("conferenceSessionId", null);
		passcode = preferences.getString("passcode", null);
		loginWay = LoginWay.AUTO;
	}

	public abstract boolean isConferenceManagementSupported();

	public abstract UserSessionInfoDTO login() throws ApiException;

	/**
	 * Subclasses that override this should call it first, so the base keys are still written.
	 */
	protected void onSave(final SharedPreferences.Editor editor) {
		editor.putString("server", server).putInt("port", port)
				.putString("ticket", ticketId)
				.putString("conferenceSessionId", conferenceSessionId)
				.putString("passcode", passcode);
	}

	/**
	 * The login and user-recovery bindings are built without the Api; every other binding receives
	 * it.
	 */
	public LoginWebServiceSoapBinding createLoginService() {
		return new LoginWebServiceSoapBinding(getServer(),
				getPortSafe(), generateFilePart("Login"));
	}

	public ConferenceWebServiceSoapBinding createConferenceService() {
		return new ConferenceWebServiceSoapBinding(getApi(),
				getServer(), getPortSafe(),
				generateFilePart("Conference"));
	}
	
	public NewMobileAppWebServiceSoapBinding createNewMobileAppService() {
		return new NewMobileAppWebServiceSoapBinding(getApi(),
				getServer(), getPortSafe(),
				generateFilePart("NewMobileApp"));
	}

	public MobileAppWebServiceSoapBinding createMobileAppService() {
		return new MobileAppWebServiceSoapBinding(getApi(),
				getServer(), getPortSafe(),
				generateFilePart("MobileApp"));
	}

	public ContactWebServiceSoapBinding createContactService() {
		return new ContactWebServiceSoapBinding(getApi(),
				getServer(), getPortSafe(),
				generateFilePart("Contact"));
	}

	public ConferenceTemplateWebServiceSoapBinding createConferenceTemplateService() {
		return new ConferenceTemplateWebServiceSoapBinding(
				getApi(), getServer(), getPortSafe(),
				generateFilePart("ConferenceTemplate"));
	}

	public ChatWebServiceSoapBinding createChatService() {
		return new ChatWebServiceSoapBinding(getApi(), getServer(),
				getPortSafe(), generateFilePart("Chat"));
	}

	public UserWebServiceSoapBinding createUserService() {
		return new UserWebServiceSoapBinding(getApi(), getServer(),
				getPortSafe(), generateFilePart("User"));
	}

	public UserRecoveryWebServiceSoapBinding createUserRecoveryService() {
		return new UserRecoveryWebServiceSoapBinding(getServer(),
				getPortSafe(), generateFilePart("UserRecovery"));
	}

	public NotificationWebServiceSoapBinding createNotificationService() {
		return new NotificationWebServiceSoapBinding(
				getApi(), getServer(), getPortSafe(),
				generateFilePart("Notification"));
	}

	public DocumentsWebServiceSoapBinding createDocumentsService() {
		return new DocumentsWebServiceSoapBinding(getApi(),
				getServer(), getPortSafe(), generateFilePart("Documents"));
	}

	public InquiryWebServiceSoapBinding createInquiryService() {
		return new InquiryWebServiceSoapBinding(getApi(),
				getServer(), getPortSafe(), generateFilePart("Inquiry"));
	}

	public WhiteboardWebServiceSoapBinding createWhiteboardService() {
		return new WhiteboardWebServiceSoapBinding(getApi(),
				getServer(), getPortSafe(),
				generateFilePart("Whiteboard"));
	}

	/**
	 * The media binding uses a fixed path rather than generateFilePart.
	 */
	public NewMediaServiceSoapBinding createNewMediaService() {
		return new NewMediaServiceSoapBinding(getApi(), getServer(),
				getPortSafe(), "/api/ws/NewMediaService/Media");
	}

	/**
	 * Example: "Chat" yields "/api/ws/ChatWebService/Chat".
	 */
	public static String generateFilePart(final String serviceName) {
		return "/api/ws/" + serviceName + "WebService/" + serviceName;
	}

	/**
	 * The "type" entry records the runtime class name, which load needs in order to pick the
	 * constructor. apply writes in the background.
	 */
	public void save(final Context context) {
		final SharedPreferences.Editor editor = getPreferences(context).edit();
		editor.putString("type", getClass().getName());
		onSave(editor);
		editor.apply();
	}

	protected static SharedPreferences getPreferences(final Context context) {
		return context.getSharedPreferences("credentials", Context.MODE_PRIVATE);
	}

	/**
	 * Returns null when nothing was saved, and also when the class cannot be found, instantiated
	 * or cast, or lacks the (Api, SharedPreferences) constructor. All of those exceptions are
	 * swallowed.
	 */
	public static ApiCredentials load(final Context context, final Api api) {
		final SharedPreferences preferences = getPreferences(context);
		final String type = preferences.getString("type", null);
		if (type == null)
			return null;

		try {
			return (ApiCredentials) Class.forName(type)
					.getConstructor(Api.class, SharedPreferences.class)
					.newInstance(api, preferences);
		} catch (final InstantiationException e) {
		} catch (final IllegalAccessException e) {
		} catch (final ClassNotFoundException e) {
		} catch (final NoSuchMethodException e) {
		} catch (final InvocationTargetException e) {
		} catch (final ClassCastException e) {
		}
		return null;
	}

	/**
	 * Acts only for a ticket id starting with "t" whose stored conferenceSessionId equals
	 * sessionId. The boolean returned by bindTicket is ignored.
	 */
	public void prepareForJoin(final String sessionId) throws ApiException {
		if (ticketId != null && ticketId.startsWith("t")) {
			if (conferenceSessionId != null && conferenceSessionId.equals(sessionId))
				bindTicket(getApi().getSessionToken());
		}
	}

	/**
	 * Uses a fresh conference binding whose Api is swapped for a stub, so the bind call
	 * authenticates with the given token. Returns false and restores the interrupt flag if
	 * interrupted; an ApiException propagates to the caller.
	 */
	private boolean bindTicket(final String token) throws ApiException {
		try {
			final ConferenceWebServiceSoapBinding conference = createConferenceService();
			conference.setApi(createStubbedApi(token));
			final BindTicket2 ticket = new BindTicket2(ticketId, passcode);
			conference.bindTicket2(ticket);
			return true;
		} catch (final InterruptedException e) {
			Thread.currentThread().interrupt();
			return false;
		}
	}

	/**
	 * Replaces all four ticket fields at once; passing null clears a field.
	 */
	public void setTicket(final String ticketId, String conferenceSessionId, final TicketSource ticketSource, final String passcode) {
		this.ticketId = ticketId;
		this.conferenceSessionId = conferenceSessionId;
		this.ticketSource = ticketSource;
		this.passcode = passcode;
	}

	public String getTicketId() {
		return ticketId;
	}

	public TicketSource getTicketSource() {
		return ticketSource;
	}

	/**
	 * Creates a limited {@link su.nornetia.meeting.api.Api} that returns the given
	 * session token from getSessionTokenOrWaitForIt().
	 * 
	 * @param sessionToken
	 *            session token to return
	 * @return limited api
	 */
	private Api createStubbedApi(final String sessionToken) {
		return new DegenerateApi() {
			public String getSessionTokenOrWaitForIt() throws InterruptedException,
					ApiException {
				return sessionToken;
			}

			public String getLocalizationToken() {
				return "en";
			}

			public UserSessionInfoDTO getUserSessionInfo() {
				return null;
			}
		};
	}

	public Api getApi() {
		return api;
	}

	public String getServer() {
		return server;
	}

	public int getPort() {
		return port;
	}

	/**
	 * Falls back to 443 only when port is UNDEFINED_PORT; a port of 0 left by a failed parse is
	 * returned as is.
	 */
	public int getPortSafe() {
		return port == UNDEFINED_PORT ? 443 : port;
	}

	public static final int DEFAULT_PORT = 443;

	/**
	 * Matches the -1 that URI.getPort returns when a URI has no port.
	 */
	public static final int UNDEFINED_PORT = -1;

	public String getConferenceSessionId() {
		return conferenceSessionId;
	}

	/**
	 * Changing this changes both equality and whether prepareForJoin binds the ticket.
	 */
	public void setConferenceSessionId(final String conferenceSessionId) {
		this.conferenceSessionId = conferenceSessionId;
	}
}
