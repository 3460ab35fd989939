/*
 * Runs a conference session while it is live: it sets up the WebRTC connections, reacts to server
 * comets and reports the user's own microphone and camera state to the server. onStart registers
 * this object as an Api and comet listener and configures the publish, subscribe and content
 * connections from the SessionModel; onStop unregisters the listeners again. onCometArrived either
 * schedules a debounced full refresh through postUpdateModel, which later moves the controller to
 * UpdatingSessionState, or patches the model in place through per-message handlers whose returned
 * bit masks are OR'd together and passed to notifyListenersModelChanged. Finish and forward
 * comets, logout, API errors, leave and stop move the controller to another state, except that
 * finish and forward comets arriving within the catch window after a forward are ignored once.
 */
package su.nornetia.meeting.controller.session;

import android.app.Application;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import org.ralveto.Connection;

import su.nornetia.meeting.R;
import su.nornetia.meeting.api.Api;
import su.nornetia.meeting.api.ApiError;
import su.nornetia.meeting.api.ApiException;
import su.nornetia.meeting.controller.session.asyncTasks.SessionFinisherBase;
import su.nornetia.meeting.controller.session.dto.JoinInfo;
import su.nornetia.meeting.controller.session.polls.Inquiry;
import su.nornetia.meeting.controller.webrtc.ConnectionController;
import su.nornetia.meeting.controller.webrtc.ContentConnectionController;
import su.nornetia.meeting.controller.webrtc.PublishConnectionController;
import su.nornetia.meeting.controller.webrtc.SubscribeConnectionController;
import su.nornetia.meeting.controller.webrtc.WebrtcController;
import su.nornetia.meeting.model.video.VideoLayout;
import su.nornetia.meeting.model.video.VideoQuality;
import su.nornetia.meeting.service.Comet;
import su.nornetia.meeting.soap.ParticipantAggregator;
import su.nornetia.meeting.soap.Utils;
import su.nornetia.meeting.soap.conference.dto.ClientMosaicDTO;
import su.nornetia.meeting.soap.conference.dto.ConferenceRoleType;
import su.nornetia.meeting.soap.inquiry.dto.AnswerId;
import su.nornetia.meeting.soap.inquiry.dto.MobileInquiryAnswerDTO;
import su.nornetia.meeting.soap.inquiry.dto.ProfileId;
import su.nornetia.meeting.soap.login.dto.UserSessionInfoDTO;
import su.nornetia.meeting.soap.media.NewMediaServiceSoapBinding;
import su.nornetia.meeting.soap.media.dto.ConferencePermissionType;
import su.nornetia.meeting.soap.media.dto.ConferenceSessionParticipantId;
import su.nornetia.meeting.soap.media.dto.DocumentConversionState;
import su.nornetia.meeting.soap.media.dto.DocumentFormat;
import su.nornetia.meeting.soap.media.dto.DocumentPresentationDTO;
import su.nornetia.meeting.soap.media.dto.DocumentResourceDto;
import su.nornetia.meeting.soap.media.dto.DocumentStateDTO;
import su.nornetia.meeting.soap.media.dto.LayoutPreference;
import su.nornetia.meeting.soap.media.dto.MediaPresetLevel;
import su.nornetia.meeting.soap.media.dto.MediaRoomState;
import su.nornetia.meeting.soap.media.dto.MediaState;
import su.nornetia.meeting.soap.media.dto.MediaStreamInfoDTO;
import su.nornetia.meeting.soap.media.dto.MediaStreamType;
import su.nornetia.meeting.soap.media.dto.MobileMediaRoomInfoDTO;
import su.nornetia.meeting.soap.media.dto.ParticipantDTO;
import su.nornetia.meeting.soap.media.dto.ParticipantType;
import su.nornetia.meeting.soap.media.dto.PresentationDTO;
import su.nornetia.meeting.soap.media.dto.PresentationIdElement;
import su.nornetia.meeting.soap.media.dto.PresentationStateDTO;
import su.nornetia.meeting.soap.media.dto.ReportMediaStateChange;
import su.nornetia.meeting.soap.media.dto.ResourceDTO;
import su.nornetia.meeting.soap.media.dto.ResourceId;
import su.nornetia.meeting.soap.media.dto.ResourceIdElement;
import su.nornetia.meeting.soap.media.dto.ScreenSharePresentationDTO;
import su.nornetia.meeting.soap.media.dto.VideoFilePresentationDTO;
import su.nornetia.meeting.soap.media.dto.WebParticipantInfoDTO;
import su.nornetia.meeting.soap.media.dto.WhiteboardPresentationDTO;
import su.nornetia.meeting.soap.media.dto.WhiteboardStateDTO;
import su.nornetia.meeting.tasks.UpdateMosaicTask;
import su.nornetia.meeting.util.Debug;
import su.nornetia.meeting.util.Locator;
import su.nornetia.meeting.util.Strings;
import su.nornetia.meeting.util.XML;
import su.nornetia.meeting.util.crashlytics.CrashlyticsService;
import su.nornetia.meeting.util.sosm.SosmDataBuilder;

/**
 * Controller state for an active conference. It is both an Api listener and a comet listener, and
 * its fields keep the debounced update mask, the last media state reported to the server, the
 * leave-event deadline and whether a max-profile comet has arrived.
 */
class ActiveState extends SessionControllerImpl.State implements Api.Listener, Api.CometListener {

    /**
     * Length in milliseconds (10 000) of the window after a forward from another conference during
     * which the first finish or forward comet is ignored.
     */
    private static final long LEAVE_EVENT_CATCH_TIMEOUT = 10 * 1000;

    private final SessionModel model;

    private final Api api = Locator.locate(Api.class);
    private final WebrtcController webrtcController = Locator.locate(WebrtcController.class);
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Bits accumulated by postUpdateModel until the delayed runnable runs; the runnable passes
     * them to updateModel and then resets them to 0.
     */
    private int pendingUpdateMask = 0;
    /**
     * Media state last sent to the server. It starts at NONE, so if the user is fully muted at
     * start, the first reportPublishState call sends nothing, because the computed state equals
     * this value.
     */
    private MediaState.Value lastReportedMediaState = MediaState.Value.NONE;
    private final ConnectionControllerListener mConnectionControllerListener = new ConnectionControllerListener();
    /**
     * Epoch-millisecond deadline. A value of 0 is always earlier than the current time, so finish
     * and forward comets are acted on at once; a future value makes leaveSession and
     * switchToOtherConference ignore one such comet.
     */
    private long timeToCatchLeaveEvent;
    /**
     * Set once a max-profile comet for the current participant has been handled. From then on
     * onPublishPresetsChangedEvent returns early, so the max profile decides the publish quality.
     * Nothing in this class sets the flag back to false.
     */
    private boolean gotMaxProfileComet;

    /**
     * When the state is entered because of a forward, the deadline is set 10 s ahead. For example,
     * entering at t ms makes any finish or forward comet before t + 10000 get ignored once.
     */
    ActiveState(SessionControllerImpl sctrl, SessionModel model, boolean isOtherConferenceForward) {
        super(sctrl);
        this.model = model;

        if (isOtherConferenceForward) {
            this.timeToCatchLeaveEvent = System.currentTimeMillis() + LEAVE_EVENT_CATCH_TIMEOUT;
        }
        else {
            this.timeToCatchLeaveEvent = 0;
        }
    }

    @Override
    void join() {
        if (!getImpl().getConferenceSessionId().equals(model.getConference().getId())) {
            SessionControllerImpl impl = getImpl();
            JoiningState targetState = new JoiningState(getImpl());
            impl.changeState(targetState);
        }

        getImpl().notifyListenersModelChanged(-1);
    }

    @Override
    void leave() {
        LeavingState nextState = new LeavingState(getImpl());
        getImpl().changeState(nextState);
    }

    @Override
    void stop() {
        if  (model.isStopable()) {
            StoppingState nextState = new StoppingState(getImpl());
            getImpl().changeState(nextState);
        }
    }

    @Override
    void onStart() {
        super.onStart();

        api.addWeakListener(this);
        api.addCometListener(this);

        {
            PublishConnectionController publishCtrl = webrtcController.getPublishConnection();
            SubscribeConnectionController subscribeCtrl = webrtcController.getSubscribeConnection();
            ContentConnectionController screenCtrl = webrtcController.getContentConnection();

            /* Initialize publish connection state */
            MediaState.Value serverMediaState = model.getUserParticipant().getMediaState().mValue;
            // Audio is muted by the server when the model says audio must not be sent or the
            // server media state lacks audio; video works the same way. Example: the state is
            // VIDEO and both must-translate flags are true, so the call is muteByServer(true,
            // false).
            publishCtrl.muteByServer(
                    !model.isMustTranslateAudio() || !isAudioEnabled(serverMediaState),
                    !model.isMustTranslateVideo() || !isVideoEnabled(serverMediaState));

            /* Initialize publish connection quality */
            PublishConnectionController.MediaQuality newVideoquality = PublishConnectionController.obtainMediaQuality(model.getMediaRoomInfo().mActivePreset.mValue);
            // The active preset is mapped to a quality, and setMediaQuality is called only when
            // that quality differs from the current target, which avoids a redundant quality
            // change when the state is re-entered.
            if (!newVideoquality.equals(publishCtrl.getTargetMediaQuality())) {
                publishCtrl.setMediaQuality(newVideoquality);
            }

            /* Initialize ICE servers */
            UserSessionInfoDTO sessionInfo = Locator.locate(Api.class).getUserSessionInfo();
            // Without session info the three connections keep whatever ICE servers they already
            // had.
            if (sessionInfo != null) {
                publishCtrl.setIceServers(sessionInfo.mClientSettings.mIceServers);
                subscribeCtrl.setIceServers(sessionInfo.mClientSettings.mIceServers);
                screenCtrl.setIceServers(sessionInfo.mClientSettings.mIceServers);
            }

            /* Initialize subscribe connection state */
            boolean isReceiveAllowed = model.userHasPermission(ConferencePermissionType.Value.RECEIVE_MEDIA);
            // When the RECEIVE_MEDIA permission is missing, audio and video are muted on both the
            // subscribe and the content connection, and otherwise they are unmuted.
            subscribeCtrl.mute(!isReceiveAllowed, !isReceiveAllowed);
            screenCtrl.mute(!isReceiveAllowed, !isReceiveAllowed);
            String subscribeUrl = model.getWebrtcSubscribeUrl();
            // A connection is started only when the model has a URL and it differs from the
            // connection's current URL. Re-entering this state with the same URL, for example
            // after an update, therefore leaves the running connection alone.
            if (subscribeUrl != null && !subscribeUrl.equals(subscribeCtrl.getUrl())) {
                subscribeCtrl.start(subscribeUrl);
            }

            /* Initialize screenshare connection state */
            String screenUrl = model.getWebrtcContentUrl();
            if (screenUrl != null && !screenUrl.equals(screenCtrl.getUrl())) {
                screenCtrl.start(screenUrl);
            }

            /* Starting publish connection */
            publishCtrl.addListener(mConnectionControllerListener);
            String webrtcKey = model.getWebrtcPublishUrl();
            if (webrtcKey != null && !webrtcKey.equals(publishCtrl.getUrl())) {
                publishCtrl.start(webrtcKey);
            }
        }

        // This initial report is not user-initiated, so a successful report fires none of the
        // *_BY_USER events.
        reportPublishState(false);
        getImpl().notifyListenersModelChanged(-1);
    }

    @Override
    void onStop() {
        // Removes the listeners that onStart added. The WebRTC connections themselves are not
        // stopped here, so they keep running into the next state.
        super.onStop();
        api.removeListener(this);
        api.removeCometListener(this);
        PublishConnectionController publishCtrl = webrtcController.getPublishConnection();
        publishCtrl.removeListener(mConnectionControllerListener);
    }

    /* ---------------------------------------------------------------------------------------------
     *
     * COMETS
     *
     * ---------------------------------------------------------------------------------------------
     */

    @Override
    public void onStateChange(Api.StateType stateType, UserSessionInfoDTO newSessionInfo) {
        // Only LOGGED_OUT is handled, and it leads to a restart; every other state type is
        // ignored.
        switch (stateType) {
            case LOGGED_OUT:
                goToRestart();
                break;
        }
    }

    @Override
    public void onErrorOccurred(ApiError error) {
        // Only errors of level 2 are handled. If a retry is possible the controller restarts;
        // otherwise it waits in WaitingForInternetConnectionState. Errors of any other level are
        // ignored.
        if (error.getLevel() == 2) {
            if (error.isRetryPossible()) {
                goToRestart();
            }
            else {
                waitForApiRestore();
            }
        }
    }

    @Override
    public boolean onCometArrived(Comet comet) {
        if (comet.hasMessagesStartsWith("conferenceSessionFinishedEvent")) {
            XML.Node payload = comet.gasMessagesStartsWith("conferenceSessionFinishedEvent").getPayload();
            String finishedConferenceId = payload.node("conferenceSessionId").node("id").value();
            String ourConferenceId = model.getConference().getId();
            // A finish event for a different conference is ignored.
            if (finishedConferenceId.equals(ourConferenceId)) {
                leaveSession(new IdleState(getImpl()),comet);
            }
        }
        else if (comet.hasMessagesStartsWith("forwardToAnotherConferenceSession")) {
            switchToOtherConference(comet);
        }
        else if (comet.hasMessagesStartsWith("conferenceSessionOnlineParticipantsCountChangedEvent")
                || comet.hasMessagesStartsWith("liveConferenceSessionChangedEvent")) {
            // These event types do not patch the model in place; they only schedule a debounced
            // refresh with their mask bits.
            postUpdateModel(-73);
        }
        else if (comet.hasMessagesStartsWith("conferenceSessionParticipantAddedEvent")
                || comet.hasMessagesStartsWith("conferenceSessionParticipantRemovedEvent")
                || comet.hasMessagesStartsWith("participantDataChangeEvent")) {
            postUpdateModel(4);
        }
        else if (comet.hasMessagesStartsWith("inquiryChangeEvent")) {
            postUpdateModel(16);
        }
        else {
            int changedAspect = 0;

            // Each message is dispatched by its exact name, and each handler returns the aspect
            // bits it changed in place (0 for none); unknown names are skipped. Exceptions that a
            // handler does not catch, such as NumberFormatException from layout parsing, propagate
            // out of onCometArrived.
            for (Comet.Message message : comet.getMessages()) {
                switch (message.getName()) {

                    case "alertChanged":
                        // In this case eventName always equals "alertChanged", because the switch
                        // matched on that name.
                        String eventName = message.getName();
                        Debug.log(ActiveState.class, "Switch AlertChanged " + eventName + " from event node");
                        changedAspect |= onAlertChangedEvent(message);
                        break;

                    case "participantSessionStartedEvent": {
                        changedAspect |= onParticipantSessionStartedEvent(message);
                        break;
                    }

                    case "participantChangeRoleEvent": {
                        changedAspect |= onParticipantChangeRoleEvent(message);
                        break;
                    }

                    case "participantChangePermissionsEvent": {
                        changedAspect |= onParticipantChangePermissionsEvent(message);
                        // The permissions handler patches the model and also schedules a debounced
                        // refresh with bit 32.
                        postUpdateModel(32);
                        break;
                    }

                    case "recordStateChangedEvent": {
                        changedAspect |= onRecordStateChanged(message);
                        break;
                    }

                    case "mediaParticipantStateChangedEvent": {
                        changedAspect |= onMediaStateChanged(message);
                        break;
                    }

                    case "mediaRoomStateChangedEvent": {
                        changedAspect |= onMediaRoomChanged(message);
                        break;
                    }

                    case "presentationStateChangedEvent": {
                        changedAspect |= onPresentationStateChanged(message);
                        break;
                    }

                    case "presentationPointerStateChangedEvent": {
                        changedAspect |= onPresentationCursorChanged(message);
                        break;
                    }

                    case "participantCallRequestEvent": {
                        changedAspect |= onParticipantCallRequestEvent(message);
                        break;
                    }

                    case "participantHandStateChangedEvent": {
                        changedAspect |= onParticipantHandStateChangedEvent(message);
                        break;
                    }

                    case "inquiryAnswerChangeEvent": {
                        changedAspect |= onInquiryAnswerChangeEvent(message);
                        break;
                    }

                    case "publishPresetsChangedEvent": {
                        changedAspect |= onPublishPresetsChangedEvent(message);
                        break;
                    }

                    case "participantMaxMediaProfileChanged": {
                        changedAspect |= onMaxMediaProfileChanged(message);
                        break;
                    }

                    case "layoutChangeEvent": {
                        changedAspect |= onLayoutChanged(message);
                        break;
                    }

                    case "participantLayoutChangeEvent": {
                        changedAspect |= onParticipantLayoutChanged(message);
                        break;
                    }
                }
            }

            // Listeners are notified once for the whole comet, and only when at least one handler
            // reported a change.
            if (changedAspect != 0) { getImpl().notifyListenersModelChanged(changedAspect); }

        }

        return false;
    }

    /**
     * Compares the current user's layout id with the one in the message. On a change, it writes
     * the new id into every ParticipantDTO whose id matches the current participant and schedules
     * a refresh with 64. It returns 0, so the change reaches listeners only through that refresh.
     * An old id of null counts as a change, because equals is called on the new Integer.
     */
    private int onParticipantLayoutChanged(Comet.Message message) {
        Integer oldLayoutId = SessionModel.fetchCurrentUserLayoutId(model.getMediaRoomInfo());
        Integer newLayoutId = Integer.parseInt(message.getPayload().node("layoutId").value());
        if (!newLayoutId.equals(oldLayoutId)) {
            String currentParticipantId = model.getMediaRoomInfo().mCurrentConferenceSessionParticipantId.mId;
            for (ParticipantDTO p : model.getMediaRoomInfo().mParticipants) {
                if (currentParticipantId.equals(p.mId.mId)) {
                    p.mLayoutId = newLayoutId;
                }
            }
            postUpdateModel(64);
        }
        return 0;
    }

    /**
     * With FIXED, a change is detected by the layout id; with any other preference, only by the
     * preference name. Example: old P/3 and new FIXED/5 give different ids, so the model is
     * updated; old FIXED/5 and new FIXED/5 give no update; old P/5 and new FIXED/5 also count as
     * no change.
     */
    private int onLayoutChanged(Comet.Message message) {
        String oldLayoutPreference = model.getMediaRoomInfo().mCurrentSession.mLayoutPreference.mValue.name();
        int oldLayoutId = model.getMediaRoomInfo().mCurrentSession.mLayoutId;

        String newLayoutPreference = message.getPayload().node("layoutPreference").value();
        int newLayoutId = Integer.parseInt(message.getPayload().node("layoutId").value());

        if ((newLayoutPreference.equals(LayoutPreference.Value.FIXED.toString()) && oldLayoutId != newLayoutId)
            || (!newLayoutPreference.equals(LayoutPreference.Value.FIXED.toString()) && !oldLayoutPreference.equals(newLayoutPreference))) {
            // LayoutPreference.Value.valueOf throws IllegalArgumentException for an unknown name,
            // and this method does not catch it.
            model.getMediaRoomInfo().mCurrentSession.mLayoutPreference = new LayoutPreference(LayoutPreference.Value.valueOf(newLayoutPreference));
            model.getMediaRoomInfo().mCurrentSession.mLayoutId = newLayoutId;
            postUpdateModel(64);
        }
        return 0;
    }

    /**
     * Copies the alert's message, start date and duration as plain strings into a map and fires
     * ALERT_CHANGED with it. The model is not touched, so the method returns 0.
     */
    private int onAlertChangedEvent(Comet.Message message) {
        HashMap<String, String> eventData = new HashMap<>();
        XML.Node payload = message.getPayload();
        String adminMessage = payload.node("conferenceAlert").node("message").value();
        String startDate = payload.node("conferenceAlert").node("startDate").value();
        String duration = payload.node("conferenceAlert").node("duration").value();

        eventData.put("AdminMessage", adminMessage);
        eventData.put("StartDate", startDate);
        eventData.put("Duration", duration);

        getImpl().fireEvent(SessionController.Event.ALERT_CHANGED, eventData);

        return 0;
    }

    /**
     * Parses the participant from the payload, then finds the aggregator with the same id or
     * creates and adds a new one, and merges the DTO into it. IllegalArgumentException from
     * parsing, which includes NumberFormatException and unknown enum names, is logged and gives 0.
     */
    private int onParticipantSessionStartedEvent(Comet.Message message) {
        try {
            XML.Node xml = message.getPayload().node("participant");

            ParticipantDTO participantDTO = parseParticipantDto(xml);

            ParticipantAggregator aggregator = getModel().findParticipantById(participantDTO.mId.mId);
            if (aggregator == null) {
                aggregator = new ParticipantAggregator();
                getModel().addParticipant(aggregator);
            }
            aggregator.aggregate(participantDTO);

            return 4;
        }
        catch (IllegalArgumentException ex) {
            CrashlyticsService.logException(ex);
            return 0;
        }
    }

    /**
     * After a max-profile comet has been handled, preset comets are ignored. Otherwise the active
     * preset is stored in the room info and mapped to a publish quality. An unknown preset name is
     * logged and gives 0, with the model unchanged.
     */
    private int onPublishPresetsChangedEvent(Comet.Message message) {
        try {
            if (gotMaxProfileComet) {
                return 0;
            }

            XML.Node xml = message.getPayload().node("activePreset");
            String activePresetStr = xml.value();
            MediaPresetLevel.Value activePreset = MediaPresetLevel.Value.valueOf(activePresetStr);
            model.getMediaRoomInfo().mActivePreset = new MediaPresetLevel(activePreset);

            PublishConnectionController publishController = webrtcController.getPublishConnection();
            PublishConnectionController.MediaQuality newQuality = PublishConnectionController.obtainMediaQuality(activePreset);
            publishController.setMediaQuality(newQuality);

            return 1;
        }
        catch (IllegalArgumentException ex) {
            CrashlyticsService.logException(ex);
            return 0;
        }
    }

    /**
     * Applies only to the current participant, but maxProfile is parsed before that check, so a
     * non-numeric value throws even for other participants. The method then picks one of three
     * cases: switching to audio-only, leaving audio-only, or only updating the quality.
     */
    private int onMaxMediaProfileChanged(Comet.Message message) {
        String participantId = message.getPayload().node("participantId").node("id").value();
        int maxProfile = Integer.parseInt(message.getPayload().node("maxProfile").value(), 10);

        if (!model.isCurrentParticipantId(participantId)) {
            return 0;
        }

        final ParticipantAggregator participant = model.getUserParticipant();
        gotMaxProfileComet = true;
        // Audio-only is true exactly when maxProfile equals 1.
        boolean audioOnly = (maxProfile == 1) ? true : false;
        boolean videoMuted = webrtcController.getPublishConnection().isVideoMutedByMaxProfile();
        // This branch mutes the video because of the max profile and asks for an audio-only
        // mosaic. USER_CAM_DISABLED_BY_MODERATOR fires later, when the task's result arrives, and
        // only if the server media state still includes video. The quality is not updated in this
        // branch.
        if (audioOnly && !videoMuted) {
            webrtcController.getPublishConnection().setVideoMutedByMaxProfile(true);

            UpdateMosaicTask updateTask = new UpdateMosaicTask(VideoLayout.fromClientLayoutMode(Utils.pickBestLayoutMode(model, api)), VideoQuality.AUDIO_ONLY);
            updateTask.setListener(new UpdateMosaicTask.Listener() {
                @Override
                public void onResultArrived(ClientMosaicDTO mosaic) {
                    if (isVideoEnabled(participant.getMediaState().mValue)) {
                        getImpl().fireEvent(SessionController.Event.USER_CAM_DISABLED_BY_MODERATOR, participant);
                    }
                }
            });
            updateTask.execute();

            return 1;
        }
        else if (!audioOnly && videoMuted) {
            webrtcController.getPublishConnection().setVideoMutedByMaxProfile(false);

            if (isVideoEnabled(participant.getMediaState().mValue)) {
                getImpl().fireEvent(SessionController.Event.USER_CAM_ENABLED_BY_MODERATOR, participant);
            }
            updatePublishQualityFromMaxProfile(maxProfile);
            return 1;
        }
        else {
            // The max-profile mute flag does not change here, so only the publish quality follows
            // the profile.
            updatePublishQualityFromMaxProfile(maxProfile);
            return 1;
        }
    }

    /**
     * Uses maxProfile as an index into MediaPresetLevel.Value, capped at the last entry. Example:
     * with 5 values, a maxProfile of 7 becomes index 4. A negative profile throws
     * ArrayIndexOutOfBoundsException.
     */
    private void updatePublishQualityFromMaxProfile(int maxProfile) {
        int valuesLength = MediaPresetLevel.Value.values().length;
        maxProfile = Math.min(maxProfile, valuesLength - 1);
        MediaPresetLevel.Value preset = MediaPresetLevel.Value.values()[maxProfile];
        PublishConnectionController publishController = webrtcController.getPublishConnection();
        PublishConnectionController.MediaQuality newQuality = PublishConnectionController.obtainMediaQuality(preset);
        publishController.setMediaQuality(newQuality);
    }

    /**
     * Maps top to Y and left to X. The fields are written one after another, so a bad "left" value
     * leaves the new Y in place. A missing presentation or a non-numeric value gives 0.
     */
    private int onPresentationCursorChanged(Comet.Message message) {
        try {
            PresentationDTO presentationDTO = model.getMediaRoomInfo().mPresentation;

            presentationDTO.mCursorY = Integer.parseInt(message.getPayload().node("top").value());
            presentationDTO.mCursorX = Integer.parseInt(message.getPayload().node("left").value());
            presentationDTO.mCursorVisible = Boolean.parseBoolean(message.getPayload().node("cursorVisible").value());

            return 1;
        }
        catch (NumberFormatException | NullPointerException ex) {
            return 0;
        }
    }

    /**
     * An unknown inquiry gives 0. Otherwise every answers node becomes a MobileInquiryAnswerDTO,
     * and an empty free-text answer is stored as null. If a version is not numeric the method
     * returns 0, but answers already added earlier in the loop stay.
     */
    private int onInquiryAnswerChangeEvent(Comet.Message message) {
        XML.Node payload = message.getPayload();
        String inquiryId = payload.node("inquiryId").node("id").value();

        Inquiry inquiry = model.findInquiry(inquiryId);
        if (inquiry == null) { return 0; }
        else {
            try {
                for (XML.Node answerNode : payload.nodes("answers")) {
                    MobileInquiryAnswerDTO answer = new MobileInquiryAnswerDTO();
                    answer.mOwnerId = new ProfileId();
                    answer.mOwnerId.mId = answerNode.node("ownerId").node("id").value();
                    answer.mAnswerId = new AnswerId();
                    answer.mAnswerId.mId = answerNode.node("answerId").node("id").value();
                    answer.mOwnerName = answerNode.node("ownerName").value();
                    answer.mVersion = Integer.parseInt(answerNode.node("version").value());
                    answer.mFreeTextAnswer = answerNode.node("freeTextAnswer").value();
                    answer.mFreeTextAnswer = Strings.isNullOrEmpty(answer.mFreeTextAnswer) ? null : answer.mFreeTextAnswer;

                    answer.mChoiceAnswers = new ArrayList<>();
                    for (XML.Node choiceAnswerNode : answerNode.nodes("choiceAnswers")) {
                        answer.mChoiceAnswers.add(choiceAnswerNode.value());
                    }

                    // The current user's profile is looked up for every answer. An answer owned by
                    // that profile replaces the current answer; every other answer is added to the
                    // list. With no profile info, all answers are added.
                    String currentUserProfileId = (api.getProfileInfo() != null) ? api.getProfileInfo().mId.mId : null;

                    if (currentUserProfileId != null && currentUserProfileId.equals(answer.mOwnerId.mId)) {
                        inquiry.setCurrentAnswer(answer);
                    }
                    else {
                        inquiry.addAnswer(answer);
                    }
                }

                return 16;
            }
            catch (NumberFormatException ex) {
                return 0;
            }
        }
    }

    /**
     * Acts only when the participant is known and has web info. The hand counts as raised only for
     * the exact string "true". Hand-up and hand-down events fire only for other participants,
     * while the user's own change just updates the model and returns 4.
     */
    private int onParticipantHandStateChangedEvent(Comet.Message message) {
        XML.Node payload = message.getPayload();

        String participantId = payload.node("participantId").node("id").value();
        ParticipantAggregator aggregator = model.findParticipantById(participantId);
        if (aggregator != null) {

            WebParticipantInfoDTO webInfo = aggregator.getWebInfo();
            if (webInfo != null) {
                webInfo.mHandState = payload.node("handRaised").value().equals("true");

                if (!aggregator.isMatchesWith(model.getUserParticipant())) {
                    if (webInfo.mHandState) {
                        getImpl().fireEvent(SessionController.Event.PARTICIPANT_HAND_UP, aggregator);
                    }
                    else {
                        getImpl().fireEvent(SessionController.Event.PARTICIPANT_HAND_DOWN, aggregator);
                    }
                }

                return 4;
            }
        }

        return 0;
    }

    /**
     * STARTED marks the participant as dialing, and REDIAL marks them as waiting for a redial. Any
     * other status clears both flags; SUCCESS also sets connected-to-audio. No status here sets
     * connected-to-audio back to false. An unknown participant gives 0.
     */
    private int onParticipantCallRequestEvent(Comet.Message message) {
        XML.Node payload = message.getPayload();
        String participantId = payload.node("participantId").node("id").value();

        ParticipantAggregator aggregator = model.findParticipantById(participantId);
        if (aggregator != null) {
            XML.Node statusNode = payload.node("status");
            if (statusNode.value().equals("STARTED")) {
                aggregator.setDialing(true);
                aggregator.setWaitingForRedial(false);
            }
            else if (statusNode.value().equals("REDIAL")) {
                aggregator.setDialing(false);
                aggregator.setWaitingForRedial(true);
            }
            else {
                aggregator.setDialing(false);
                aggregator.setWaitingForRedial(false);
                if (statusNode.value().equals("SUCCESS")) {
                    aggregator.setConnectedToAudio(true);
                }
            }
            return 4;
        }

        return 0;
    }

    /**
     * Debounces refreshes: the masks are OR'd into the field and any pending run is replaced by
     * one 1000 ms later. Example: masks 4 and then 16 within one second lead to a single
     * updateModel(20). The runnable reads the field when it runs, so bits added in between are
     * included.
     */
    private void postUpdateModel(int updateMask) {
        pendingUpdateMask = pendingUpdateMask | updateMask;
        // Passing null removes every callback and message on this handler, so the handler must be
        // used only for this delayed refresh; leaveSession and switchToOtherConference clear it
        // too.
        uiHandler.removeCallbacksAndMessages(null);
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Debug.log(SessionController.class, "Updating caused by comet");
                ActiveState.this.updateModel(pendingUpdateMask);
                pendingUpdateMask = 0;
            }
        }, 1000);
    }

    /**
     * The new state is parsed before the unknown-participant check, so an invalid state name gives
     * 0 through the catch either way. For the user's own participant, the old and new states
     * decide which moderator events fire; camera events are suppressed while the video is muted by
     * the max profile.
     */
    private int onMediaStateChanged(Comet.Message message) {
        String participantId = message.getPayload().node("participantId").node("id").value();
        ParticipantAggregator aggregator = model.findParticipantById(participantId);

        try {

            MediaState.Value oldState = null;
            if (aggregator != null && aggregator.getMediaState() != null) {
                oldState = aggregator.getMediaState().mValue;
            }

            MediaState.Value newState = MediaState.Value.valueOf(
                    message.getPayload().node("activeState").value());
            if (aggregator == null) {
                return 0;
            }
            aggregator.setMediaState(newState);

            if (aggregator.isMatchesWith(model.getUserParticipant())) {
                boolean wasAudioOn = isAudioEnabled(oldState);
                boolean nowAudioOn = isAudioEnabled(newState);
                boolean wasVideoOn = isVideoEnabled(oldState);
                boolean nowVideoOn = isVideoEnabled(newState);

                if (!wasAudioOn && nowAudioOn) {
                    getImpl().fireEvent(SessionController.Event.USER_MIC_ENABLED_BY_MODERATOR, aggregator);
                }
                else if (wasAudioOn && !nowAudioOn) {
                    getImpl().fireEvent(SessionController.Event.USER_MIC_DISABLED_BY_MODERATOR, aggregator);
                }

                if (!wasVideoOn && nowVideoOn && !webrtcController.getPublishConnection().isVideoMutedByMaxProfile()) {
                    getImpl().fireEvent(SessionController.Event.USER_CAM_ENABLED_BY_MODERATOR, aggregator);
                }
                else if (wasVideoOn && !nowVideoOn && !webrtcController.getPublishConnection().isVideoMutedByMaxProfile()) {
                    getImpl().fireEvent(SessionController.Event.USER_CAM_DISABLED_BY_MODERATOR, aggregator);
                }

                // The server mute is applied only when the state really changed. Example: a change
                // from AUDIO_VIDEO to AUDIO calls muteByServer(false, true).
                if (newState != oldState) {
                    PublishConnectionController publishCtrl = webrtcController.getPublishConnection();
                    publishCtrl.muteByServer(!nowAudioOn, !nowVideoOn);
                }

                model.setCurrentState(newState);
            }

            return 4;
        }
        catch (IllegalArgumentException ex) {
            return 0;
        }
    }

    /**
     * AUDIO and AUDIO_VIDEO count as audio on; every other value counts as off.
     */
    private static boolean isAudioEnabled(MediaState.Value state) {
        switch (state) {
            case AUDIO:
            case AUDIO_VIDEO:
                return true;
            default:
                return false;
        }
    }
    /**
     * VIDEO and AUDIO_VIDEO count as video on; every other value, including NONE and AUDIO, counts
     * as off.
     */
    private static boolean isVideoEnabled(MediaState.Value state) {
        switch (state) {
            case AUDIO_VIDEO:
            case VIDEO:
                return true;
            default:
                return false;
        }
    }

    /**
     * Updates the recording flag only when the comet is for the model's current conference. Only
     * the exact string "true" counts as recording.
     */
    private int onRecordStateChanged(Comet.Message message) {
        String changedConferenceId = message.getPayload().node("conferenceSessionId").node("id").value();
        boolean isRecording = "true".equals(message.getPayload().node("recording").value());
        String currentConferenceSessionId = model.getConference().getId();
        if (changedConferenceId.equals(currentConferenceSessionId)) {
            model.getMediaRoomInfo().mCurrentSession.mRecording = isRecording;
            return 1;
        }
        else {
            return 0;
        }
    }

    /**
     * Acts only for the current participant and ignores an empty id. Unknown permission names are
     * skipped, and the list replaces the stored permissions. The subscribe and content connections
     * are then muted or unmuted by RECEIVE_MEDIA. The return value 5 is the bits 1 and 4 together.
     */
    private int onParticipantChangePermissionsEvent(Comet.Message message) {
        String participantId = message.getPayload().node("participantId").node("id").value();
        if (Strings.isNullOrEmpty(participantId)) {
            return 0;
        }

        if (model.isCurrentParticipantId(participantId)) {
            List<ConferencePermissionType> permissions = new ArrayList<>();
            for (XML.Node node : message.getPayload().nodes("permissions")) {
                try {
                    ConferencePermissionType.Value value = ConferencePermissionType.Value.valueOf(node.value());
                    ConferencePermissionType permission = new ConferencePermissionType(value);
                    permissions.add(permission);
                }
                catch (IllegalArgumentException ignored) { }
            }

            model.getMediaRoomInfo().mPermissions = permissions;

            boolean receiveAllowed = model.userHasPermission(ConferencePermissionType.Value.RECEIVE_MEDIA);
            Locator.locate(WebrtcController.class).getSubscribeConnection().mute(!receiveAllowed, !receiveAllowed);
            Locator.locate(WebrtcController.class).getContentConnection().mute(!receiveAllowed, !receiveAllowed);

            // An unknown subscribeLimit name throws IllegalArgumentException, and it is not caught
            // in this method. The logic connection is restarted only when there was no limit
            // before or the limit's value changed.
            String newState = message.getPayload().node("subscribeLimit").value();
            MobileMediaRoomInfoDTO roomInfo = getModel().getMediaRoomInfo();
            MediaState newMediaState = new MediaState(MediaState.Value.valueOf(newState));
            if (roomInfo.mSubscribeLimit == null || roomInfo.mSubscribeLimit.mValue != newMediaState.mValue) {
                roomInfo.mSubscribeLimit = newMediaState;
                Locator.locate(WebrtcController.class).getLogicConnection().restart();
            }

            return 5;
        }
        else {
            return 0;
        }
    }

    /**
     * Unknown role names are skipped, so a message whose roles are all unknown sets an empty role
     * list. This uses the conference-package ConferenceRoleType, which is not the media-package
     * type used in parseParticipantDto.
     */
    private int onParticipantChangeRoleEvent(Comet.Message message) {
        String participantId = message.getPayload().node("participantId").node("id").value();
        if (Strings.isNullOrEmpty(participantId)) {
            return 0;
        }

        ParticipantAggregator aggregator = model.findParticipantById(participantId);
        if (aggregator == null) {
            return 0;
        }
        else {
            List<ConferenceRoleType> roles = new ArrayList<>();
            for (XML.Node node : message.getPayload().nodes("roles")) {
                try {
                    ConferenceRoleType.Value value = ConferenceRoleType.Value.valueOf(node.value());
                    ConferenceRoleType role = new ConferenceRoleType(value);
                    roles.add(role);
                }
                catch (IllegalArgumentException ignored) { }
            }

            aggregator.setRoles(roles);

            // The user is recognised by object identity with the model's user participant. The
            // server mute is then set from the must-translate flags alone, without the current
            // media state, and the subscribe connection starts if its URL changed.
            if (model.getUserParticipant() == aggregator) {
                postUpdateModel(-73);
                PublishConnectionController publishCtrl = webrtcController.getPublishConnection();
                publishCtrl.muteByServer(
                            !model.isMustTranslateAudio(),
                            !model.isMustTranslateVideo());

                String subscribeUrl = model.getWebrtcSubscribeUrl();
                if (subscribeUrl != null && !subscribeUrl.equals(webrtcController.getSubscribeConnection().getUrl())) {
                    webrtcController.getSubscribeConnection().start(subscribeUrl);
                }
            }
            return 4;
        }
    }

    /**
     * Stores the room state and, when the payload has a presentation node, parses the DTO that
     * fits that state; otherwise it clears the presentation. The content connection runs only for
     * screenshare and video-file demonstrations and is stopped for every other state. The method
     * always returns 1.
     */
    private int onMediaRoomChanged(Comet.Message message) {
        XML.Node payload = message.getPayload();
        try {
            MediaRoomState.Value newRoomState = MediaRoomState.Value.valueOf(payload.node("activeState").value());

            model.getMediaRoomInfo().mCurrentRoomState.mValue = newRoomState;

            XML.Node presentationNode = payload.node("presentation");
            if (newRoomState == MediaRoomState.Value.DOCUMENT_DEMONSTRATION && presentationNode.exists()) {
                model.getMediaRoomInfo().mPresentation = parsePresentationDto(presentationNode);
            }
            else if (newRoomState == MediaRoomState.Value.SCREENSHARE_DEMONSTRATION && presentationNode.exists()) {
                model.getMediaRoomInfo().mPresentation = parseScreenShareDto(presentationNode);
            }
            else if (newRoomState == MediaRoomState.Value.WHITEBOARD_DEMONSTRATION && presentationNode.exists()) {
                model.getMediaRoomInfo().mPresentation = parseWhiteboardDto(presentationNode);
            }
            else if (newRoomState == MediaRoomState.Value.VIDEOFILE_DEMONSTRATION && presentationNode.exists()) {
                model.getMediaRoomInfo().mPresentation = parseVideofileDemonstrationDto(presentationNode);
            }
            else {
                model.getMediaRoomInfo().mPresentation = null;
            }

            if (newRoomState == MediaRoomState.Value.SCREENSHARE_DEMONSTRATION || newRoomState == MediaRoomState.Value.VIDEOFILE_DEMONSTRATION) {
                String screenUrl = model.getWebrtcContentUrl();
                if (screenUrl != null && !screenUrl.equals(webrtcController.getContentConnection().getUrl())) {
                    webrtcController.getContentConnection().start(screenUrl);
                }
            }
            else {
                webrtcController.getContentConnection().stop();
            }
        }
        catch (IllegalArgumentException ignored) {
            model.getMediaRoomInfo().mPresentation = null;
        }

        return 1;
    }

    /**
     * Needs an existing presentation, otherwise it returns 0. The xsi:type picks the parser for
     * whiteboard or document state. Any other type leaves the state unchanged but still returns 1,
     * and a failed parse returns 0.
     */
    private int onPresentationStateChanged(Comet.Message message) {
        PresentationDTO presentationDTO = model.getMediaRoomInfo().mPresentation;
        if (presentationDTO != null) {
            try {
                XML.Node presentationStateNode = message.getPayload().node("presentationState");
                String nodeType = presentationStateNode.attr("xsi:type").value();
                if (nodeType.equals("whiteboardStateDTO")) {
                    presentationDTO.mState = parseWhiteboardStateDto(presentationStateNode);
                }
                else if (nodeType.equals("documentStateDTO")) {
                    presentationDTO.mState = parseDocumentStateDto(presentationStateNode);
                }

                return 1;
            }
            catch (IllegalArgumentException ignored) {
                return 0;
            }
        }
        else {
            return 0;
        }
    }

    /**
     * Every enum name and field is required except mediaState. An unknown enum name throws
     * IllegalArgumentException to the caller, which onParticipantSessionStartedEvent catches. The
     * stream entries are keyed by stream type, so a duplicate key keeps the last entry.
     */
    private static ParticipantDTO parseParticipantDto(XML.Node xml) throws IllegalArgumentException {
        ParticipantDTO participantDTO = new ParticipantDTO();

        participantDTO.mId = new ConferenceSessionParticipantId();
        participantDTO.mId.mId = xml.node("id").node("id").value();
        participantDTO.mName = xml.node("name").value();
        participantDTO.mModeratorOfAllSessions = xml.node("moderatorOfAllSessions").value().equals("true");
        participantDTO.mColor = xml.node("color").value();

        participantDTO.mRoles = new ArrayList<>();
        for (XML.Node roleNode : xml.nodes("roles")) {
            // This uses the media-package ConferenceRoleType through its full name, because the
            // imported ConferenceRoleType belongs to the conference package.
            su.nornetia.meeting.soap.media.dto.ConferenceRoleType.Value roleValue = su.nornetia.meeting.soap.media.dto.ConferenceRoleType.Value.valueOf(roleNode.value());
            participantDTO.mRoles.add(new su.nornetia.meeting.soap.media.dto.ConferenceRoleType(roleValue));
        }

        if (xml.node("mediaState").exists()) {
            participantDTO.mMediaState = new MediaState(MediaState.Value.valueOf(xml.node("mediaState").value()));
        }

        participantDTO.mWebInfo = new WebParticipantInfoDTO();
        participantDTO.mWebInfo.mHandState = xml.node("webInfo").node("handState").value().equals("true");

        participantDTO.mWebInfo.mParticipantStreams = new Hashtable<>();
        for (XML.Node node : xml.node("webInfo").node("participantStreams").nodes("entry")) {
            MediaStreamType streamType = new MediaStreamType(MediaStreamType.Value.valueOf(node.node("key").value()));
            MediaStreamInfoDTO streamInfo = new MediaStreamInfoDTO();
            streamInfo.mSubscribeUrl = node.node("value").node("subscribeUrl").value();
            streamInfo.mState = new MediaState(MediaState.Value.valueOf(node.node("value").node("state").value()));
            streamInfo.mParticipantType = new ParticipantType(ParticipantType.Value.valueOf(node.node("value").node("participantType").value()));
            participantDTO.mWebInfo.mParticipantStreams.put(streamType, streamInfo);
        }

        return participantDTO;
    }

    /**
     * Reads four integer fields and a double zoom. A non-numeric value throws
     * NumberFormatException, which callers catch as IllegalArgumentException.
     */
    private static PresentationStateDTO parseWhiteboardStateDto(XML.Node xml) {
        WhiteboardStateDTO whiteboardState = new WhiteboardStateDTO();

        whiteboardState.mLeftSide = Integer.parseInt(xml.node("leftSide").value());
        whiteboardState.mTopSide = Integer.parseInt(xml.node("topSide").value());
        whiteboardState.mPageIndex = Integer.parseInt(xml.node("pageIndex").value());
        whiteboardState.mBookIndex = Integer.parseInt(xml.node("bookIndex").value());
        whiteboardState.mZoom = Double.parseDouble(xml.node("zoom").value());

        return whiteboardState;
    }

    /**
     * Builds a document presentation from the payload, covering owner, cursor, viewport state,
     * document metadata, resource, conversion state and converted page ids. Any bad number or enum
     * name throws IllegalArgumentException, which onMediaRoomChanged catches by clearing the
     * presentation.
     */
    private static DocumentPresentationDTO parsePresentationDto(XML.Node xml) {
        DocumentPresentationDTO dto = new DocumentPresentationDTO();

        dto.mId = new PresentationIdElement();
        dto.mId.mId = xml.node("id").node("id").value();

        dto.mOwnerId = new ConferenceSessionParticipantId();
        dto.mOwnerId.mId = xml.node("ownerId").node("id").value();

        dto.mCursorVisible = xml.node("cursorVisible").value().equals("true");
        dto.mCursorX = Integer.parseInt(xml.node("cursorX").value());
        dto.mCursorY = Integer.parseInt(xml.node("cursorY").value());

        dto.mState = parseDocumentStateDto(xml.node("state"));

        dto.mDocument = new DocumentResourceDto();
        dto.mDocument.mName = xml.node("document").node("name").value();
        dto.mDocument.mOwner = new su.nornetia.meeting.soap.media.dto.ProfileId();
        dto.mDocument.mOwner.mId = xml.node("document").node("owner").node("id").value();
        dto.mDocument.mModified = xml.node("document").node("modified").value();
        dto.mDocument.mCreated = xml.node("document").node("created").value();
        dto.mDocument.mAuthorName = xml.node("document").node("authorName").value();

        dto.mDocument.mFormat = new DocumentFormat();
        dto.mDocument.mFormat.mValue = DocumentFormat.Value.valueOf(xml.node("document").node("format").value());

        dto.mDocument.mResource = new ResourceDTO();
        dto.mDocument.mResource.mId = new ResourceId();
        dto.mDocument.mResource.mId.mId = xml.node("document").node("resource").node("id").node("id").value();
        dto.mDocument.mResource.mMimeType = xml.node("document").node("resource").node("mimeType").value();
        dto.mDocument.mResource.mName = xml.node("document").node("resource").node("name").value();
        dto.mDocument.mResource.mShared = xml.node("document").node("resource").node("shared").value().equals("true");
        dto.mDocument.mResource.mSize = Long.parseLong(xml.node("document").node("resource").node("size").value());

        dto.mDocument.mConvertingProgress = Integer.parseInt(xml.node("document").node("convertingProgress").value());
        dto.mDocument.mConversionState = new DocumentConversionState();
        dto.mDocument.mConversionState.mValue = DocumentConversionState.Value.valueOf(xml.node("document").node("conversionState").value());

        dto.mDocument.mPublicSource = xml.node("document").node("publicSource").value().equals("true");
        dto.mDocument.mConvertedPages = new ArrayList<>();
        for (XML.Node convertedPageNode : xml.node("document").nodes("convertedPages")) {
            ResourceId rid = new ResourceId();
            rid.mId = convertedPageNode.node("id").value();
            dto.mDocument.mConvertedPages.add(rid);
        }

        return dto;
    }

    /**
     * A screenshare presentation carries the cursor, the subscribe URI and a remote flag, but no
     * viewport state. Boolean.parseBoolean makes any text other than "true" (in any case) false.
     */
    private static ScreenSharePresentationDTO parseScreenShareDto(XML.Node xml) {
        ScreenSharePresentationDTO dto = new ScreenSharePresentationDTO();

        dto.mId = new PresentationIdElement();
        dto.mId.mId = xml.node("id").node("id").value();

        dto.mOwnerId = new ConferenceSessionParticipantId();
        dto.mOwnerId.mId = xml.node("ownerId").node("id").value();

        dto.mCursorVisible = xml.node("cursorVisible").value().equals("true");
        dto.mCursorX = Integer.parseInt(xml.node("cursorX").value());
        dto.mCursorY = Integer.parseInt(xml.node("cursorY").value());

        dto.mSubscribeUri = xml.node("subscribeUri").value();
        dto.mIsRemote = Boolean.parseBoolean(xml.node("isRemote").value());

        return dto;
    }

    /**
     * Same cursor fields as the other presentations, plus whiteboard viewport state parsed from
     * the nested "state" node.
     */
    private static WhiteboardPresentationDTO parseWhiteboardDto(XML.Node xml) {
        WhiteboardPresentationDTO dto = new WhiteboardPresentationDTO();

        dto.mId = new PresentationIdElement();
        dto.mId.mId = xml.node("id").node("id").value();

        dto.mOwnerId = new ConferenceSessionParticipantId();
        dto.mOwnerId.mId = xml.node("ownerId").node("id").value();

        dto.mCursorVisible = xml.node("cursorVisible").value().equals("true");
        dto.mCursorX = Integer.parseInt(xml.node("cursorX").value());
        dto.mCursorY = Integer.parseInt(xml.node("cursorY").value());

        dto.mState = parseWhiteboardStateDto(xml.node("state"));

        return dto;
    }

    /**
     * Video-file presentations have no cursor fields. startPosition and duration go through
     * Double.valueOf, so a bad value throws NumberFormatException.
     */
    private static VideoFilePresentationDTO parseVideofileDemonstrationDto(XML.Node xml) {
        VideoFilePresentationDTO dto = new VideoFilePresentationDTO();

        dto.mId = new PresentationIdElement();
        dto.mId.mId = xml.node("id").node("id").value();

        dto.mOwnerId = new ConferenceSessionParticipantId();
        dto.mOwnerId.mId = xml.node("ownerId").node("id").value();

        dto.mSubscribeURI = xml.node("subscribeURI").value();
        dto.mFileName = xml.node("fileName").value();
        dto.mFsNodeId = new ResourceIdElement();
        dto.mFsNodeId.mId = xml.node("fsNodeId").node("id").value();
        dto.mStartPosition = Double.valueOf(xml.node("startPosition").value());
        dto.mStartDate = xml.node("startDate").value();
        dto.mDuration = Double.valueOf(xml.node("duration").value());

        return dto;
    }

    /**
     * Reads the four sides of the visible area and the page index, all as integers.
     */
    private static DocumentStateDTO parseDocumentStateDto(XML.Node xml) {
        DocumentStateDTO dto = new DocumentStateDTO();

        dto.mLeftSide = Integer.parseInt(xml.node("leftSide").value());
        dto.mRightSide = Integer.parseInt(xml.node("rightSide").value());
        dto.mTopSide = Integer.parseInt(xml.node("topSide").value());
        dto.mBottomSide = Integer.parseInt(xml.node("bottomSide").value());
        dto.mPageIndex = Integer.parseInt(xml.node("pageIndex").value());

        return dto;
    }

    /**
     * Removes only the Api listener before switching to RestartingState; the comet listener is
     * left in place here.
     */
    private void goToRestart() {
        api.removeListener(this);
        RestartingState nextState = new RestartingState(getImpl());
        getImpl().changeState(nextState);
    }

    /**
     * Removes only the comet listener before switching to WaitingForInternetConnectionState; the
     * Api listener is left in place here.
     */
    private void waitForApiRestore() {
        api.removeCometListener(this);
        WaitingForInternetConnectionState nextState = new WaitingForInternetConnectionState(getImpl());
        getImpl().changeState(nextState);
    }

    /**
     * Cancels any pending debounced refresh first. Once the deadline has passed, it stops all
     * three connections, drops the Api listener and moves to the target state with the comet. The
     * deadline is reset to 0 afterwards, so only one comet is ignored: after a forward at t, a
     * finish at t+3 s is ignored and the next one is acted on.
     */
    private void leaveSession(SessionControllerImpl.State targetState, Comet comet) {
        uiHandler.removeCallbacksAndMessages(null);

        if (this.timeToCatchLeaveEvent < System.currentTimeMillis()) {
            Debug.log(SessionController.class, "Going Idle during conferenceSessionFinishedEvent");
            WebrtcController webrtcCtrl = Locator.locate(WebrtcController.class);
            webrtcCtrl.getPublishConnection().stop();
            webrtcCtrl.getSubscribeConnection().stop();
            webrtcCtrl.getContentConnection().stop();
            api.removeListener(this);
            getImpl().changeState(targetState, comet);
        }
        else {
            Debug.log(SessionController.class, "Ignoring conferenceSessionFinishedEvent");
        }

        this.timeToCatchLeaveEvent = 0;
    }

    /**
     * Builds the join target from the new conference id and an optional forward token, then
     * applies the same one-time ignore window as leaveSession. The state change does not happen at
     * once: it happens only when SessionFinisher completes.
     */
    private void switchToOtherConference(Comet comet) {
        Comet.Message forwardMsg = comet.gasMessagesStartsWith("forwardToAnotherConferenceSession");
        String newConfId = forwardMsg.getPayload().node("conferenceSessionId").node("id").value();
        String forwardToken = forwardMsg.getPayload().node("forwardToken").valueNullable();
        JoinInfo joinData = new JoinInfo(newConfId, forwardToken);
        JoiningState targetState = new JoiningState(getImpl(), joinData);

        uiHandler.removeCallbacksAndMessages(null);

        if (this.timeToCatchLeaveEvent < System.currentTimeMillis()) {
            Debug.log(SessionController.class, "Going Idle during conferenceSessionFinishedEvent");
            WebrtcController webrtcCtrl = Locator.locate(WebrtcController.class);
            webrtcCtrl.getPublishConnection().stop();
            webrtcCtrl.getSubscribeConnection().stop();
            webrtcCtrl.getContentConnection().stop();
            api.removeListener(this);
            SessionFinisher finisherTask = new SessionFinisher(targetState, comet);
            finisherTask.execute();
        }
        else {
            Debug.log(SessionController.class, "Ignoring conferenceSessionFinishedEvent");
        }

        this.timeToCatchLeaveEvent = 0;
    }

    @Override
    SessionController.State getType() {
        return SessionController.State.ACTIVE;
    }

    @Override
    SessionModel getModel() { return model; }

    @Override
    void updateModel(int mask) {
        if (getImpl().getStateType() == SessionController.State.ACTIVE) {
            SessionControllerImpl.State nextState = new UpdatingSessionState(getImpl(),model,mask);
            getImpl().changeState(nextState);
        }
    }

    /**
     * Turns publish-connection mute events into server reports. A total mute change is reported as
     * not user-initiated, a user mute change as user-initiated, and every other callback is
     * ignored.
     */
    private class ConnectionControllerListener implements ConnectionController.StateListener {

        @Override
        public void onConnectionControllerEvent(ConnectionController ctrl, ConnectionController.Event connectionEvent) {
            switch (connectionEvent) {
                case MUTE_CHANGED_TOTALLY:
                    reportPublishState(false);
                    break;
                case MUTE_CHANGED_BY_USER:
                    reportPublishState(true);
                    break;
            }
        }

        @Override
        public void onIdleState(ConnectionController ctrl) { }

        @Override
        public void onConnectingStarted(ConnectionController ctrl, boolean isReconnect) { }

        @Override
        public void onConnectingFailed(ConnectionController ctrl, Connection.Error error) { }

        @Override
        public void onConnected(ConnectionController ctrl) { }
    }

    // Reports the local publish state to the server; on failure the previous mute state is restored
    private void reportPublishState(final boolean isInitiatedByUser) {
        // The state is taken from the publish connection's current mute flags, which combine the
        // user, server and max-profile mutes as that controller defines them.
        final boolean isAudioOn = !webrtcController.getPublishConnection().isAudioMuted();
        final boolean isVideoOn = !webrtcController.getPublishConnection().isVideoMuted();

        final MediaState.Value mediaState = createMediaState(isAudioOn, isVideoOn);
        final MediaState.Value oldMediaState = lastReportedMediaState;

        // Nothing is sent when the state matches the last report. The field is updated before the
        // background call, so repeated events with the same state send only once. Example: muting
        // only the mic during AUDIO_VIDEO sends VIDEO.
        if (mediaState != lastReportedMediaState) {
            lastReportedMediaState = mediaState;
            // doInBackground returns true on success, false on a billing restriction, and null on
            // any other failure after restoring the old mute state; onPostExecute fires events on
            // the main thread based on that result.
            new AsyncTask<MediaState.Value, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(MediaState.Value... newStates) {
                    ReportMediaStateChange data = new ReportMediaStateChange();
                    data.mStreamType = new MediaStreamType(MediaStreamType.Value.SPEAKER);
                    data.mMediaState = new MediaState(newStates[0]);

                    try {
                        NewMediaServiceSoapBinding newMediaService = api.getNewMediaService();

                        // The SOSM header and cookie are set only when the enableSosm resource is
                        // true.
                        if (Locator.locate(Application.class).getResources().getBoolean(R.bool.enableSosm)) {
                            String sosm = SosmDataBuilder.getHeaderForReportMediaStateChange(isAudioOn, isVideoOn);
                            newMediaService.setSosmHeaderContent(sosm);
                            newMediaService.setCookieHeader();
                        }

                        newMediaService.suppressErrors(4);
                        newMediaService.reportMediaStateChange(data);
                        return true;
                    }
                    catch (ApiException ex) {
                        try {
                            // Reads the access-control reason from the SOAP fault detail. A
                            // NullPointerException in this chain is ignored, and the code falls
                            // through to the revert below.
                            String reason = new XML(ex.getFault().detail).root().node("ivcsAccessControlException").node("reason").value();
                            if ("BILLING_RESTRICTION".equalsIgnoreCase(reason)) {
                                // On a billing restriction the last state is reset to NONE and
                                // both audio and video are muted by the user, so a later unmute
                                // produces a new report.
                                lastReportedMediaState = MediaState.Value.NONE;
                                webrtcController.getPublishConnection().muteByUser(true, true);
                                return false;
                            }
                        }
                        catch (NullPointerException ignored) { }
                    }
                    catch (InterruptedException ignored) { }

                    boolean wasAudioEnabled = isAudioEnabled(oldMediaState); // audio must be back to old value
                    boolean wasVideoEnabled = isVideoEnabled(oldMediaState); // video must be back to old value
                    webrtcController.getPublishConnection().muteByUser(!wasAudioEnabled, !wasVideoEnabled);

                    return null;
                }

                @Override
                protected void onPostExecute(Boolean success) {
                    super.onPostExecute(success);
                    // A null result means a failed report that was already reverted, and no event
                    // fires for it.
                    if (success != null) {
                        if (!success) {
                            getImpl().fireEvent(SessionController.Event.CONNECTION_COUNT_BILLING_RESTRICTION_ENGAGED, null);
                        }
                        else if (isInitiatedByUser && oldMediaState != null) {
                            boolean wasAudioEnabled = isAudioEnabled(oldMediaState);
                            boolean nowAudioEnabled = isAudioEnabled(mediaState);
                            boolean wasVideoEnabled = isVideoEnabled(oldMediaState);
                            boolean nowVideoEnabled = isVideoEnabled(mediaState);

                            if (!wasAudioEnabled && nowAudioEnabled) {
                                getImpl().fireEvent(SessionController.Event.USER_MIC_ENABLED_BY_USER, null);
                            }
                            else if (wasAudioEnabled && !nowAudioEnabled) {
                                getImpl().fireEvent(SessionController.Event.USER_MIC_DISABLED_BY_USER, null);
                            }

                            if (!wasVideoEnabled && nowVideoEnabled) {
                                getImpl().fireEvent(SessionController.Event.USER_CAM_ENABLED_BY_USER, null);
                            }
                            else if (wasVideoEnabled && !nowVideoEnabled) {
                                getImpl().fireEvent(SessionController.Event.USER_CAM_DISABLED_BY_USER, null);
                            }
                        }
                    }
                }
            }.execute(mediaState);
        }
    }

    /**
     * Maps the two flags to a MediaState. The third branch is reached only when audio is off and
     * video is on, which gives VIDEO.
     */
    private static MediaState.Value createMediaState(boolean isAudioEnabled, boolean isVideoEnabled) {
        if (!isAudioEnabled && !isVideoEnabled) {
            return MediaState.Value.NONE;
        }
        else if (isAudioEnabled && !isVideoEnabled) {
            return MediaState.Value.AUDIO;
        }
        else if (!isAudioEnabled) {
            return MediaState.Value.VIDEO;
        }
        else {
            return MediaState.Value.AUDIO_VIDEO;
        }
    }

    /**
     * Task that the forward path uses. When the base task finishes, onPostExecute switches the
     * controller to the stored target state and passes along the forward comet.
     */
    private class SessionFinisher extends SessionFinisherBase {

        private SessionControllerImpl.State targetState;
        private Comet comet;
        SessionFinisher(SessionControllerImpl.State targetState, Comet comet) {
            this.targetState = targetState;
            this.comet = comet;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            getImpl().changeState(this.targetState, this.comet);
        }
    }

}
