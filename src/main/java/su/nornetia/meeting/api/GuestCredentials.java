/*
 * Credentials for joining as a guest with a ticket, a display name and a description. They are
 * built from values or restored from preferences, and onSave writes them back alongside the base
 * fields. login sends them to the login service's guest login. equals and hashCode add name and
 * description to the base comparison, which ApiLoginSimplifier uses to decide whether the Api
 * already holds these credentials.
 */
package su.nornetia.meeting.api;

import android.app.Application;
import android.content.SharedPreferences;

import su.nornetia.meeting.R;
import su.nornetia.meeting.soap.login.LoginWebServiceSoapBinding;
import su.nornetia.meeting.soap.login.dto.LoginAsGuest;
import su.nornetia.meeting.soap.login.dto.UserSessionInfoDTO;
import su.nornetia.meeting.util.IpAddressUtils;
import su.nornetia.meeting.util.Locator;
import su.nornetia.meeting.util.sosm.SosmDataBuilder;

/**
 * Guest login type
 */
public class GuestCredentials extends ApiCredentials
{
    private final String name;
    private final String description;

    public GuestCredentials(Api apiController, String ticketId, String name, String description)
    {
        super(ticketId, apiController);
        this.name = name;
        this.description = description;
    }

    public GuestCredentials(Api apiController, SharedPreferences preferences)
    {
        super(apiController, preferences);
        // Missing keys default to the empty string, so restored guest credentials never hold a
        // null name or description.
        name = preferences.getString("name", "");
        description = preferences.getString("description", "");
    }

    @Override
    protected void onSave(SharedPreferences.Editor editor)
    {
        super.onSave(editor);
        editor.putString("name", name).putString("description", description);
    }

    @Override
    public UserSessionInfoDTO login() throws ApiException
    {
        LoginWebServiceSoapBinding loginService = createLoginService();
        // sosm
        if (Locator.locate(Application.class).getResources().getBoolean(R.bool.enableSosm))
        {
            // When the enableSosm resource flag is set, the SOSM header carries the device IP
            // address.
            loginService.setSosmHeaderContent(SosmDataBuilder.getHeaderForLoginAsGuest(getIpAddress()));
        }
        // The ticket, name, description and server go in one LoginAsGuest request; mReturn of the
        // response is the session info.
        return loginService.loginAsGuest(new LoginAsGuest(getTicketId(), name, description, getServer())).mReturn;
    }

    private String getIpAddress()
    {
        return IpAddressUtils.getIpAddress();
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        // Requires the exact class, so a guest never equals a registered user, even with the same
        // ticket.
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }
        if (!super.equals(o))
        {
            return false;
        }

        GuestCredentials that = (GuestCredentials) o;

        if (description != null ? !description.equals(that.description) : that.description != null)
        {
            return false;
        }
        return !(name != null ? !name.equals(that.name) : that.name != null);

    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        return result;
    }

    @Override
    public boolean isConferenceManagementSupported()
    {
        // Guests report no conference management support.
        return false;
    }
}
