/*
 * Runs a server lookup off the main thread and maps its result onto SessionInfoCallbacks.
 * Subclasses return a Pair from doInBackground. Its second element is an ApiException on failure,
 * its first is the SessionInfo on success, and both are null when the server returned nothing.
 */
package su.nornetia.meeting.ui.fragment.login.joinEventById.sessionInfoReceiving.fromServer;

import android.os.AsyncTask;
import android.util.Pair;

import su.nornetia.meeting.api.ApiException;
import su.nornetia.meeting.ui.fragment.login.joinEventById.sessionInfoReceiving.SessionInfo;
import su.nornetia.meeting.ui.fragment.login.joinEventById.sessionInfoReceiving.SessionInfoCallbacks;

public abstract class SessionInfoReceiverTaskBase extends AsyncTask<Void, Void, Pair<SessionInfo, ApiException>> {

    protected final Long conferenceId;
    protected final String server;
    private final SessionInfoCallbacks resultCallback;

    protected SessionInfoReceiverTaskBase(Long conferenceId, String server, SessionInfoCallbacks resultCallback) {
        this.conferenceId = conferenceId;
        this.server = server;
        this.resultCallback = resultCallback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the main thread before doInBackground starts.
        resultCallback.onReceivingStarted();
    }

    @Override
    protected abstract Pair<SessionInfo, ApiException> doInBackground(Void... voids);

    @Override
    protected void onPostExecute(Pair<SessionInfo, ApiException> result) {
        // Reported first on every path, before whichever outcome callback follows.
        resultCallback.onReceivingCompleted();

        if (result.second != null) {
            resultCallback.onApiError(result.second);
            return;
        }

        // A null response with no error is reported as an id validation error.
        if (result.first == null) {
            resultCallback.onConferenceIdValidationError();
            return;
        }

        resultCallback.onSuccess(result.first);
    }
}
