/*
 * Automatic recovery join, reported as RECOVERING_AUTO. Before the usual join flow,
 * CheckForExistingConference asks the media service for room info. If that succeeds, JoiningState
 * skips the credential preparation, join and start calls and only reloads the model. The inherited
 * onStart runs only after this check.
 */
package su.nornetia.meeting.controller.session;

import android.os.AsyncTask;

import su.nornetia.meeting.api.Api;
import su.nornetia.meeting.api.ApiException;
import su.nornetia.meeting.soap.media.NewMediaServiceSoapBinding;
import su.nornetia.meeting.soap.media.dto.LoadRoomInfo;
import su.nornetia.meeting.util.Locator;
import su.nornetia.meeting.util.crashlytics.CrashlyticsService;

class RejoiningState extends JoiningState {
    RejoiningState(SessionControllerImpl impl) {
        super(impl);
    }

    @Override
    SessionController.State getType() {
        return SessionController.State.RECOVERING_AUTO;
    }

    @Override
    void onStart() {
        // The base onStart is deferred to onPostExecute so the skip flags are set before the join
        // task reads them.
        new CheckForExistingConference().execute();
    }

    @Override
    protected void logJoinToAnalytics(SessionModel model) {
    }

    private class CheckForExistingConference extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            Api api = Locator.locate(Api.class);
            return checkAlreadyInConference(api);
        }

        private boolean checkAlreadyInConference(Api api) {
            try {
                NewMediaServiceSoapBinding newMediaService = api.getNewMediaService();
                // The probe passes the same error level 4 as the join call; any exception is
                // logged and counts as not being in the conference.
                newMediaService.suppressErrors(4);
                LoadRoomInfo loadRoomInfo = new LoadRoomInfo();
                newMediaService.loadRoomInfo(loadRoomInfo);
                return true;
            } catch (InterruptedException e) {
                CrashlyticsService.logException(e);
                return false;
            } catch (ApiException e) {
                CrashlyticsService.logException(e);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // A successful probe skips joining and keeps the FinishedSessionEvent; a failed or
            // null result joins afresh and discards it.
            boolean skipJoining = result != null && result;
            RejoiningState.this.setSkipJoining(skipJoining);
            RejoiningState.this.setSkipLeaveEventAfterJoin(!skipJoining);
            RejoiningState.super.onStart();
        }
    }
}
