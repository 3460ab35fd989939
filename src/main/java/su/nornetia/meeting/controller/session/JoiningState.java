/*
 * Runs a session join off the main thread and picks the controller's next state from the outcome.
 * onStart fixes the target session id and launches SessionJoiner. The task joins, loads room info,
 * starts the session if it has not begun, then gathers participants, inquiries, permissions and
 * mosaic layout into a SessionModel. While it runs, stop() and leave() only record a pending
 * state. onPostExecute then moves to ActiveState on success, or otherwise goes through a
 * LeavingState that carries the failure reason into the pending, failure or fallback state.
 */
package su.nornetia.meeting.controller.session;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.crashlytics.android.Crashlytics;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import su.nornetia.meeting.R;
import su.nornetia.meeting.api.Api;
import su.nornetia.meeting.api.ApiCredentials;
import su.nornetia.meeting.api.ApiError;
import su.nornetia.meeting.api.ApiException;
import su.nornetia.meeting.api.RegisteredUserCredentials;
import su.nornetia.meeting.controller.session.dto.JoinInfo;
import su.nornetia.meeting.controller.session.polls.Inquiry;
import su.nornetia.meeting.soap.ParticipantAggregator;
import su.nornetia.meeting.soap.conference.ConferenceWebServiceSoapBinding;
import su.nornetia.meeting.soap.conference.dto.ClientMosaicDTO;
import su.nornetia.meeting.soap.conference.dto.ConferenceRoleType;
import su.nornetia.meeting.soap.conference.dto.ConferenceSessionId;
import su.nornetia.meeting.soap.conference.dto.JoinConferenceSession;
import su.nornetia.meeting.soap.conference.dto.LayoutPreference;
import su.nornetia.meeting.soap.conference.dto.MobileAttendeePermissionsDTO;
import su.nornetia.meeting.soap.conference.dto.StartCurrentConferenceSession;
import su.nornetia.meeting.soap.media.dto.ConferenceSessionState;
import su.nornetia.meeting.soap.media.dto.MobileMediaRoomInfoDTO;
import su.nornetia.meeting.util.Debug;
import su.nornetia.meeting.util.IVCSCalendar;
import su.nornetia.meeting.util.Locator;
import su.nornetia.meeting.util.Strings;
import su.nornetia.meeting.util.XML;
import su.nornetia.meeting.util.sosm.SosmDataBuilder;

class JoiningState extends SessionControllerImpl.State {
    /**
     * When true, the background task neither prepares credentials, joins nor starts the session;
     * it only loads the current room data. RejoiningState sets it before the inherited onStart
     * runs.
     */
    private boolean skipJoining;
    /**
     * Passed to ActiveState on success; it decides whether a FinishedSessionEvent is discarded.
     */
    private boolean skipLeaveEventAfterJoin;
    /**
     * Null until onStart fills it from the controller's current session id.
     */
    private JoinInfo joinInfo;
    /**
     * Volatile because the background task or the main-thread stop()/leave() write these, and
     * onPostExecute reads them.
     */
    private volatile Object changeStateReason;
    /**
     * Set by stop() or leave() during the join; onPostExecute gives it priority over any result or
     * failure.
     */
    private volatile SessionControllerImpl.State nextState;
    /**
     * Set only by the background task, for failures that have their own recovery state.
     */
    private volatile SessionControllerImpl.State failureState;

    JoiningState(SessionControllerImpl impl) {
        this(impl, null);
    }

    JoiningState(SessionControllerImpl impl, JoinInfo joinInfo) {
        super(impl);
        this.joinInfo = joinInfo;
    }

    void setSkipJoining(boolean skipJoining) {
        Debug.log(SessionController.class, "Joining session will be " + (skipJoining ? "skipped" : "NOT skipped"));
        this.skipJoining = skipJoining;
    }

    void setSkipLeaveEventAfterJoin(boolean skipLeaveEventAfterJoin) {
        Debug.log(SessionController.class, "FinishedSessionEvent will be " + (skipLeaveEventAfterJoin ? "discarded" : "NOT discarded"));
        this.skipLeaveEventAfterJoin = skipLeaveEventAfterJoin;
    }

    @Override
    SessionController.State getType() {
        return SessionController.State.INTERMEDIATE;
    }

    @Override
    void join() {
        // Already joining.
    }

    @Override
    void stop() {
        // The running join is not cancelled, so the request is stored and applied in onPostExecute
        // once the task ends.
        nextState = new StoppingState(getImpl());
    }

    @Override
    void leave() {
        nextState = new LeavingState(getImpl());
    }

    @Override
    SessionModel getModel() {
        return null;
    }

    @Override
    void onStart() {
        super.onStart();
        // With no JoinInfo given, the controller's current session id is used with no forward
        // token. A given one (a move to another session) becomes the controller's session.
        if (joinInfo == null) {
            joinInfo = new JoinInfo(getImpl().getConferenceSessionId(), null);
        }
        // Written before the task starts so the controller already holds the target session id
        // while joining.
        getImpl().conferenceSessionId = joinInfo.getConferenceSessionId();
        new SessionJoiner().execute(joinInfo);
    }

    protected void logJoinToAnalytics(SessionModel model) {
        model.getConference();
        try {
            Api api = Locator.locate(Api.class);
            ApiCredentials credentials = api.getCredentials();
            ApiCredentials.TicketSource ticketSource = credentials.getTicketSource();
            boolean isGid = ticketSource == ApiCredentials.TicketSource.GID || ticketSource == ApiCredentials.TicketSource.LINK;
            boolean isRegistered = credentials instanceof RegisteredUserCredentials;
        } catch (ApiException e) {
        }
    }

    /**
     * A null result means the join failed. The reason, if any, is left in changeStateReason and
     * failureState.
     */
    private class SessionJoiner extends AsyncTask<JoinInfo, Void, SessionModel> {
        /**
         * Steps run in order: join unless skipped, then load room info, which every later fetch
         * depends on. Any ApiException aborts the whole model, and a null return tells
         * onPostExecute the join failed.
         */
        @Override
        protected SessionModel doInBackground(JoinInfo... params) {
            ConferenceSessionId conferenceSessionId = new ConferenceSessionId();
            conferenceSessionId.mId = params[0].getConferenceSessionId();
            String forwardToken = params[0].getForwardToken();

            Api api = Locator.locate(Api.class);
            try {
                if (!skipJoining) {
                    // Credentials are prepared for the target id before the join request uses
                    // them.
                    api.getCredentials().prepareForJoin(conferenceSessionId.mId);
                    joinSession(api, conferenceSessionId, forwardToken);
                }
                MobileMediaRoomInfoDTO loadRoomInfoResponse = SessionModel.fetchMediaInfo(api);
                ConferenceInfoEditable conferenceInfo = SessionModel.createConferenceInfo(loadRoomInfoResponse);
                // A session found NO_STARTED is started here, and the local info is patched to
                // ACTIVE with server time, so the model passes the validity check without a second
                // room info load.
                if (!skipJoining && conferenceInfo.getState() == ConferenceSessionState.Value.NO_STARTED) {
                    startSession(api);
                    conferenceInfo.setActualStartDate(IVCSCalendar.serverTime());
                    conferenceInfo.setState(ConferenceSessionState.Value.ACTIVE);
                }
                List<ParticipantAggregator> conferenceParticipants = SessionModel.fetchConferenceParticipants(api, conferenceSessionId, loadRoomInfoResponse);
                List<Inquiry> inquiryList = SessionModel.fetchInquiryList(api);
                MobileAttendeePermissionsDTO attendeePermissions = SessionModel.fetchAttendeePermissions(api, conferenceParticipants, loadRoomInfoResponse);
                Integer currentUserLayoutId = SessionModel.fetchCurrentUserLayoutId(loadRoomInfoResponse);
                // The layout preference is converted between the media and conference DTO enums by
                // constant name. A name missing from LayoutPreference.Value makes valueOf throw
                // IllegalArgumentException, which neither catch block here handles.
                LayoutPreference layoutPreference = new LayoutPreference(
                        LayoutPreference.Value.valueOf(
                                loadRoomInfoResponse.mCurrentSession.mLayoutPreference.mValue.name()
                        )
                );
                ClientMosaicDTO mosaicInfo = SessionModel.fetchMosaicInfo(api, layoutPreference, currentUserLayoutId);

                return new SessionModel(loadRoomInfoResponse, conferenceInfo, conferenceParticipants, inquiryList, attendeePermissions, mosaicInfo);
            } catch (ApiException e) {
                // Kept as the reason for the leave that follows, whichever state comes after it.
                changeStateReason = e;
                // Questionnaire faults and socket timeouts get their own recovery states. Other
                // API errors leave failureState null and fall through to the connectivity check in
                // onPostExecute.
                if (isQuestionnaireAnswerNeeded(e)) {
                    failureState = new QuestionnaireNeededState(getImpl());
                } else if (e.getApiError() != null && e.getApiError().getException() instanceof SocketTimeoutException) {
                    failureState = new WaitingForUserToStartRecoverState(getImpl());
                }
                return null;
            } catch (InterruptedException e) {
                return null;
            }
        }

        private void startSession(Api api) throws ApiException, InterruptedException {
            ConferenceWebServiceSoapBinding conferenceService = api.getConferenceService();
            StartCurrentConferenceSession startRequest = new StartCurrentConferenceSession();
            conferenceService.startCurrentConferenceSession(startRequest);
        }

        private void joinSession(Api api, ConferenceSessionId conferenceSessionId, String forwardToken) throws ApiException, InterruptedException {
            ConferenceWebServiceSoapBinding conferenceService = api.getConferenceService();
            // With the enableSosm resource flag on, extra header and cookie data are set on the
            // service before the join call.
            if (Locator.locate(Application.class).getResources().getBoolean(R.bool.enableSosm)) {
                conferenceService.setSosmHeaderContent(SosmDataBuilder.getHeaderForJoinConference());
                conferenceService.setCookieHeader();
            }
            // The value 4 passed here is the same error level that isQuestionnaireAnswerNeeded
            // checks for.
            conferenceService.suppressErrors(4);
            conferenceService.joinConferenceSession(new JoinConferenceSession(conferenceSessionId), forwardToken);
        }

        /**
         * Precedence is a pending stop or leave, then a classified failure, then a null or invalid
         * model. For example, a leave() during a socket timeout still wins over
         * WaitingForUserToStartRecoverState.
         */
        @Override
        protected void onPostExecute(SessionModel result) {
            super.onPostExecute(result);
            SessionControllerImpl.State nextState = null;
            if (JoiningState.this.nextState != null) {
                nextState = JoiningState.this.nextState;
            } else if (failureState != null) {
                nextState = failureState;
            } else if (result == null || !result.isValid()) {
                // An invalid result with no connected network, or with the API not logged in,
                // waits for connectivity; otherwise the user is left to retry by hand.
                if (!isInternetsAvailable()) {
                    nextState = new WaitingForInternetConnectionState(getImpl());
                } else {
                    nextState = new FailedToJoinState(getImpl());
                }
            }
            if (nextState != null) {
                // Every non-success path first leaves the session, carrying changeStateReason, and
                // only then enters the chosen state.
                getImpl().changeState(new LeavingState(getImpl(), nextState, changeStateReason));
            } else {
                // Reached only with a non-null valid model, since every other case sets nextState.
                logJoinToAnalytics(result);
                updateCrashlyticsLog();
                getImpl().changeState(
                        new ActiveState(getImpl(), result, skipLeaveEventAfterJoin)
                );
            }
        }
    }

    private static void updateCrashlyticsLog() {
        Crashlytics.log("Joined session");
    }

    /**
     * Joins role names with spaces. A user who is both moderator and speaker gives "Moderator
     * Speaker", and a user with neither role gives "Attendee".
     */
    private static String getUserRoleLabel(SessionModel model) {
        ParticipantAggregator userParticipant = model.getUserParticipant();
        List<String> roleLabels = new ArrayList<>(2);
        if (userParticipant.hasRole(ConferenceRoleType.Value.MODERATOR)) {
            roleLabels.add("Moderator");
        }
        if (userParticipant.hasRole(ConferenceRoleType.Value.SPEAKER)) {
            roleLabels.add("Speaker");
        }
        if (roleLabels.isEmpty()) {
            roleLabels.add("Attendee");
        }
        return Strings.join(" ", roleLabels);
    }

    /**
     * True only for a level-4 error whose fault detail XML holds conferenceJoinException/reason
     * equal to QUESTIONNAIRE_NOT_ANSWERED. Each null along the fault chain is checked before the
     * XML is parsed.
     */
    private static boolean isQuestionnaireAnswerNeeded(ApiException e) {
        ApiError apiError = e.getApiError();
        return apiError != null && apiError.getLevel() == 4 && apiError.getFault() != null
                && apiError.getFault().detail != null && new XML(apiError.getFault().detail).root().node("conferenceJoinException").node("reason").value().equals("QUESTIONNAIRE_NOT_ANSWERED");
    }

    /**
     * Counts as available only when a network is active and connected and the API is logged in, so
     * a lost login also routes to WaitingForInternetConnectionState.
     */
    private static boolean isInternetsAvailable() {
        ConnectivityManager cm = (ConnectivityManager) Locator.locate(Application.class).getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        Api api = Locator.locate(Api.class);
        boolean isAuthenticated = api.getState() == Api.StateType.LOGGED_IN;
        return activeNetwork != null && activeNetwork.isConnected() && isAuthenticated;
    }
}
