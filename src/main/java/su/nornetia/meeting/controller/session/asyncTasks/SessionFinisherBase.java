/*
 * Base background task that tells the conference web service the user is leaving the session,
 * adding SOSM headers when the app's enableSosm resource is true. ApiException and
 * InterruptedException are logged to Crashlytics and swallowed, so the result is null whether or
 * not the call succeeded.
 */
package su.nornetia.meeting.controller.session.asyncTasks;

import android.app.Application;
import android.os.AsyncTask;

import su.nornetia.meeting.R;
import su.nornetia.meeting.api.Api;
import su.nornetia.meeting.api.ApiException;
import su.nornetia.meeting.soap.conference.ConferenceWebServiceSoapBinding;
import su.nornetia.meeting.soap.conference.dto.LeaveConferenceSession;
import su.nornetia.meeting.util.Locator;
import su.nornetia.meeting.util.crashlytics.CrashlyticsService;
import su.nornetia.meeting.util.sosm.SosmDataBuilder;

public abstract class SessionFinisherBase extends AsyncTask<Void, Void, Void>{
    @Override
    protected Void doInBackground(Void... params) {
        try {
            ConferenceWebServiceSoapBinding service = Locator.locate(Api.class).getConferenceService();

            if (Locator.locate(Application.class).getResources().getBoolean(R.bool.enableSosm)) {
                // The headers are set on the service binding before the leave call, so that call
                // carries them.
                service.setSosmHeaderContent(SosmDataBuilder.getHeaderForLeaveConference());
                service.setCookieHeader();
            }
            service.suppressErrors(4);

            service.leaveConferenceSession(new LeaveConferenceSession());
        } catch (ApiException | InterruptedException e) {
            CrashlyticsService.logException(e);
        }
        return null;
    }
}
