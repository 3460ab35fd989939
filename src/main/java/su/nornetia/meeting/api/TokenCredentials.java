/*
 * Credentials that log in with a single token instead of a name and password. The token is
 * persisted with the base class's fields under the preference key "sidToken": the preferences
 * constructor reads it back and onSave writes it. login sends the token to the login web service
 * to obtain a session. Equality and hash code combine the base class's values with the token.
 */
package su.nornetia.meeting.api;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import su.nornetia.meeting.R;
import su.nornetia.meeting.soap.login.LoginWebServiceSoapBinding;
import su.nornetia.meeting.soap.login.dto.LoginWithToken;
import su.nornetia.meeting.soap.login.dto.UserSessionInfoDTO;
import su.nornetia.meeting.util.IpAddressUtils;
import su.nornetia.meeting.util.Locator;
import su.nornetia.meeting.util.sosm.SosmDataBuilder;

public class TokenCredentials extends ApiCredentials {
	
	// Persistent data
	private String sidToken;
	
	public TokenCredentials(Api sessionStore, String server, String sidToken) {
		super (server, sessionStore);
		this.sidToken = sidToken;
	}
	
	public TokenCredentials(Api sessionStore, SharedPreferences preferences) {
		super (sessionStore, preferences);
		// A missing preference yields an empty token rather than null.
		this.sidToken = preferences.getString ("sidToken", "");
	}
	
	@Override
	protected void onSave(SharedPreferences.Editor editor) {
		super.onSave(editor);
		editor.putString ("sidToken", sidToken);
	}
	
	public String getSidToken() {
		return sidToken;
	}

	@Override
	public boolean isConferenceManagementSupported() {
		// Token sessions report no support for conference management.
		return false;
	}

	@Override
	public UserSessionInfoDTO login() throws ApiException {
		LoginWebServiceSoapBinding loginWebService = createLoginService();
		Context context = Locator.locate(Application.class);
		// The extra header is attached only when the enableSosm resource flag is set, and it has
		// to be set on the binding before loginWithToken is called.
		if (context.getResources().getBoolean(R.bool.enableSosm)) {
			loginWebService.setSosmHeaderContent(SosmDataBuilder.getHeaderForLoginWithToken(getIpAddress()));
		}
		LoginWithToken loginWithToken = new LoginWithToken (sidToken);
		return loginWebService.loginWithToken(loginWithToken).mReturn;
	}

	private String getIpAddress() {
		return IpAddressUtils.getIpAddress();
	}

	@Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        if (!super.equals(o))
            return false;

        TokenCredentials that = (TokenCredentials) o;

        // Two instances with null tokens compare equal; a null token and a non-null one do not.
        if (sidToken != null ? !sidToken.equals(that.sidToken) : that.sidToken != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (sidToken != null ? sidToken.hashCode() : 0);
        return result;
    }
	
}
