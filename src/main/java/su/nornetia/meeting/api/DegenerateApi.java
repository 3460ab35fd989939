/*
 * Stands in for Api with fixed behaviour. Every web service getter throws a RuntimeException.
 * State queries return constants: LOGGED_OUT, UNKNOWN credentials type, not user driven, empty
 * session tokens, null data. login, logoff, listener registration and notifications do nothing. No
 * listener is stored and login never changes state, so code waiting on this object for a state
 * change, error or comet receives none.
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

/**
 * A stub for the Api class
 */
public class DegenerateApi extends Api
{
    @Override
    public MobileAppWebServiceSoapBinding getMobileAppService() throws ApiException
    {
        // RuntimeException is not an ApiException, so callers that catch only ApiException let it
        // propagate. The same holds for every service getter below.
        throw new RuntimeException("Dummy!");
    }

    @Override
    public NotificationWebServiceSoapBinding getNotificationService() throws ApiException
    {
        throw new RuntimeException("Dummy!");
    }

    @Override
    public LoginWebServiceSoapBinding getLoginService() throws ApiException
    {
        throw new RuntimeException("Dummy!");
    }

    @Override
    public LoginWebServiceSoapBinding getLoginService(String host, int port) throws ApiException
    {
        throw new RuntimeException("Dummy!");
    }

    @Override
    public ConferenceWebServiceSoapBinding getConferenceService() throws ApiException
    {
        throw new RuntimeException("Dummy!");
    }

    @Override
    public NewMobileAppWebServiceSoapBinding getNewMobileAppService() throws ApiException
    {
        throw new RuntimeException("Dummy!");
    }

    @Override
    public ContactWebServiceSoapBinding getContactService() throws ApiException
    {
        throw new RuntimeException("Dummy!");
    }

    @Override
    public ConferenceTemplateWebServiceSoapBinding getConferenceTemplateService() throws ApiException
    {
        throw new RuntimeException("Dummy!");
    }

    @Override
    public DocumentsWebServiceSoapBinding getDocumentsService() throws ApiException
    {
        throw new RuntimeException("Dummy!");
    }

    @Override
    public InquiryWebServiceSoapBinding getInquiryService() throws ApiException
    {
        throw new RuntimeException("Dummy!");
    }

    @Override
    public WhiteboardWebServiceSoapBinding getWhiteboardService() throws ApiException
    {
        throw new RuntimeException("Dummy!");
    }

    @Override
    public ChatWebServiceSoapBinding getChatService() throws ApiException
    {
        throw new RuntimeException("Dummy!");
    }

    @Override
    public UserWebServiceSoapBinding getUserService() throws ApiException
    {
        throw new RuntimeException("Dummy!");
    }

    @Override
    public NewMediaServiceSoapBinding getNewMediaService() throws ApiException
    {
        throw new RuntimeException("Dummy!");
    }

    /**
     * Returns without contacting a server, and nothing is notified because no listeners are kept.
     */
    @Override
    public void login(boolean forced)
    {
    }

    @Override
    public void logoff(boolean forced)
    {
    }

    /**
     * The credentials are discarded, so getCredentials still returns null afterwards.
     */
    @Override
    public void setCredentials(ApiCredentials credentials)
    {
    }

    @Override
    public ApiCredentials getCredentials() throws ApiException
    {
        // Returns null rather than throwing. Example: ApiLoginSimplifier's isEqualCredentials
        // compares its credentials with null, and the shown equals methods answer false for null.
        return null;
    }

    @Override
    public CredentialsType getCredentialsType()
    {
        return CredentialsType.UNKNOWN;
    }

    @Override
    public StateType getState()
    {
        // LOGGED_OUT regardless of earlier login or logoff calls.
        return StateType.LOGGED_OUT;
    }

    @Override
    public ProfileDTO getProfileInfo()
    {
        return null;
    }

    @Override
    public UserSessionInfoDTO getUserSessionInfo()
    {
        return null;
    }

    @Override
    public DomainDTO getDomainInfo()
    {
        return null;
    }

    @Override
    public boolean isUserDriven()
    {
        return false;
    }

    @Override
    public String getSessionToken()
    {
        return "";
    }

    @Override
    public String getSessionTokenOrWaitForIt() throws InterruptedException, ApiException
    {
        // Returns the empty token at once, so it never blocks and never throws the declared
        // exceptions.
        return "";
    }

    @Override
    public boolean isSystemSettingEnabled(SystemSettingsConstants.Value name)
    {
        return false;
    }


    /**
     * Listeners are not stored, so a later removeListener has nothing to remove.
     */
    @Override
    public void addListener(Listener listener)
    {
    }

    @Override
    public void addWeakListener(Listener listener)
    {
    }

    @Override
    public void addCometListener(CometListener listener)
    {
    }

    @Override
    public void removeListener(Listener listener)
    {
    }

    @Override
    public void removeCometListener(CometListener listener)
    {
    }

    @Override
    public String getLocalizationToken()
    {
        // Null, unlike the session token getters, which return an empty string.
        return null;
    }

    @Override
    public void notifyNetworkLost()
    {
    }

    @Override
    public void notifyNetworkRestored()
    {
    }

    /**
     * Errors and comets passed in are dropped without reaching any listener.
     */
    @Override
    public void notifyError(ApiError apiError)
    {
    }

    @Override
    public void notifyCometArrived(Comet comet)
    {
    }

    @Override
    public InputStream openStream(String url)
            throws ApiException
    {
        // Callers get null, not a stream and not an ApiException.
        return null;
    }
}
