/*
 * Fetches a user session's info from the login service on a background thread and passes it to a
 * GetUserSessionInfoCallback when done. doInBackground wraps the session id in a
 * GetUserSessionInfo request for the given host, and onPostExecute forwards whatever it produced.
 * An ApiException is printed and turned into a null result, so the callback gets null instead of
 * an error.
 */
package su.nornetia.meeting.ui.fragment.login.joinEventByUri;

import io.fabric.sdk.android.services.concurrency.AsyncTask;

import su.nornetia.meeting.api.Api;
import su.nornetia.meeting.api.ApiException;
import su.nornetia.meeting.soap.login.dto.GetUserSessionInfo;
import su.nornetia.meeting.soap.login.dto.UserSessionId;
import su.nornetia.meeting.soap.login.dto.UserSessionInfoDTO;
import su.nornetia.meeting.util.Locator;

public class GetUserSessionInfoTask extends AsyncTask<Void, Void, UserSessionInfoDTO> {
    private final String userSessionId;
    private final String host;
    private final int port;
    private final GetUserSessionInfoCallback resultCallback;

    public GetUserSessionInfoTask(String userSessionId, String host, int port, GetUserSessionInfoCallback callback) {
        this.userSessionId = userSessionId;
        this.host = host;
        this.port = port;
        this.resultCallback = callback;
    }

    @Override
    protected UserSessionInfoDTO doInBackground(Void... params) {
        Api api = Locator.locate(Api.class);
        GetUserSessionInfo request = new GetUserSessionInfo();
        request.mHost = host;
        request.mSessionId = new UserSessionId();
        request.mSessionId.mId = userSessionId;
        try {
            // The result is the reply's mReturn field. The host is used twice: once inside the
            // request body and once, with the port, to pick the login service.
            return api.getLoginService(host, port).getUserSessionInfo(request).mReturn;
        } catch (ApiException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(UserSessionInfoDTO result) {
        super.onPostExecute(result);
        resultCallback.onReceived(result);
    }
}
