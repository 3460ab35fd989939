/*
 * Credentials for a user who logs in with login and password. The password is held in memory as
 * given and stored encrypted through SecurityHelper: the preferences constructor decrypts it, and
 * onSave encrypts it again through SaveCredentialsTask. login sends login, password and server to
 * the login service. equals and hashCode cover both fields, so changing the password makes
 * otherwise equal credentials differ.
 */
package su.nornetia.meeting.api;

import android.app.Application;
import android.content.SharedPreferences;

import io.fabric.sdk.android.services.concurrency.AsyncTask;

import su.nornetia.meeting.R;
import su.nornetia.meeting.security.SecurityHelper;
import su.nornetia.meeting.soap.login.LoginWebServiceSoapBinding;
import su.nornetia.meeting.soap.login.dto.Login;
import su.nornetia.meeting.soap.login.dto.UserSessionInfoDTO;
import su.nornetia.meeting.util.Locator;
import su.nornetia.meeting.util.sosm.SosmDataBuilder;

/**
 * Login with login / password
 */
public class RegisteredUserCredentials extends ApiCredentials
{
    private final String login;
    private String password;
    private static String LOGIN_KEY = "login";
    private static String PASSWORD_KEY = "password";
    /**
     * Kept in memory only; it is neither saved nor part of equals.
     */
    private boolean isExpiringLicenseAlertShown;

    public RegisteredUserCredentials(Api apiController, String login, String password, String ticketId)
    {
        super(ticketId, apiController);
        this.login = login;
        this.password = password;
    }

    public RegisteredUserCredentials(Api apiController, SharedPreferences preferences)
    {
        super(apiController, preferences);
        login = preferences.getString(LOGIN_KEY, "");
        // A missing key yields the empty string, which is passed to decrypt as is.
        password = new SecurityHelper().decrypt(preferences.getString(PASSWORD_KEY, ""));
    }

    @Override
    protected void onSave(SharedPreferences.Editor editor)
    {
        super.onSave(editor);
        // super.onSave writes to the caller's editor first. The login and encrypted password go
        // through a separate editor, written before this method returns.
        new SaveCredentialsTask().doInBackground();
    }

    @Override
    public UserSessionInfoDTO login() throws ApiException
    {
        LoginWebServiceSoapBinding loginService = createLoginService();
        // sosm
        if (Locator.locate(Application.class).getResources().getBoolean(R.bool.enableSosm))
        {
            // When the enableSosm resource flag is set, the SOSM header carries the login name.
            loginService.setSosmHeaderContent(SosmDataBuilder.getHeaderForLoginAsRegisteredUser(getLogin()));
        }

        return loginService.login(new Login(getLogin(), getPassword(), getServer())).mReturn;
    }

    public String getLogin()
    {
        return login;
    }

    public String getPassword()
    {
        return password;
    }

    /**
     * Changes only the in-memory value; the stored password is replaced on the next onSave.
     */
    public void setPassword (String password)
    {
        this.password = password;
    }

    /**
     * Removes only the stored password, using commit, which writes synchronously. The in-memory
     * password stays, and login keeps sending it.
     */
    public void removePassword()
    {
        SharedPreferences preferences = getPreferences(Locator.locate(Application.class));
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(PASSWORD_KEY);
        editor.commit();
    }

    public void setExpiringLicenseAlertShown(boolean isExpiringLicenseAlertShown)
    {
        this.isExpiringLicenseAlertShown = isExpiringLicenseAlertShown;
    }

    public boolean isExpiringLicenseAlertShown()
    {
        return isExpiringLicenseAlertShown;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }
        if (!super.equals(o))
        {
            return false;
        }

        RegisteredUserCredentials that = (RegisteredUserCredentials) o;

        if (login != null ? !login.equals(that.login) : that.login != null)
        {
            return false;
        }
        // Null-safe: two null passwords are equal, while null and an empty string are not.
        return !(password != null ? !password.equals(that.password) : that.password != null);

    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        result = 31 * result + (login != null ? login.hashCode() : 0);
        result = 31 * result + (password != null ? password.hashCode() : 0);
        return result;
    }

    @Override
    public boolean isConferenceManagementSupported()
    {
        return true;
    }

    /**
     * An inner class, so it reads the outer getters. It writes to the base class's preferences for
     * the application, not to the editor passed to onSave.
     */
    class SaveCredentialsTask extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected Void doInBackground(Void... voids)
        {
            SharedPreferences preferences = getPreferences(Locator.locate(Application.class));
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(LOGIN_KEY, getLogin());

            SecurityHelper helper = new SecurityHelper();
            // The password is stored only after encrypt, while the login is stored as is.
            editor.putString(PASSWORD_KEY, helper.encrypt(getPassword()));
            // apply queues the write, so the method returns before the data reaches storage.
            editor.apply();

            return null;
        }
    }
}
