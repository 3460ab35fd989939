/*
 * Turns session, connection and mute events into on-screen notices for the video call and pushes
 * them to weakly held listeners. Non-temporary notices live in a map keyed by type, and
 * getPermanentNotification picks one of them by a fixed priority. A single temporary notice is
 * delivered on the next push and then dropped. The constructor registers with SessionController.
 * When the session moves from IDLE into INTERMEDIATE, the inner listeners attach to the logic and
 * publish connections; on IDLE they detach, the map is cleared and the raised-hand list is reset.
 * Notice texts are resolved from the Application context when each notice is built.
 */
package su.nornetia.meeting.controller.notifications;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ralveto.Connection;

import su.nornetia.meeting.R;
import su.nornetia.meeting.controller.session.SessionController;
import su.nornetia.meeting.controller.session.SessionModel;
import su.nornetia.meeting.controller.settings.Settings;
import su.nornetia.meeting.controller.webrtc.ConnectionController;
import su.nornetia.meeting.controller.webrtc.WebrtcController;
import su.nornetia.meeting.model.video.VideoQuality;
import su.nornetia.meeting.soap.ParticipantAggregator;
import su.nornetia.meeting.soap.media.dto.ConferenceFeatureType;
import su.nornetia.meeting.soap.media.dto.ConferencePermissionType;
import su.nornetia.meeting.soap.media.dto.MediaRoomState;
import su.nornetia.meeting.ui.fragment.video.notification.EventNotification;
import su.nornetia.meeting.util.Debug;
import su.nornetia.meeting.util.EventDispatcher;
import su.nornetia.meeting.util.Locator;

public class EventNotificationControllerImpl implements EventNotificationController {
	/**
	 * Non-temporary notices, at most one per type. Adding another notice of the same type replaces
	 * the stored one, and this map is the pool getPermanentNotification chooses from.
	 */
	private final Map<EventNotification.Type, EventNotification> messages = new HashMap<>();
	/**
	 * Listeners are held weakly. addListener and removeListener guard their access by locking the
	 * dispatcher object itself.
	 */
	private final EventDispatcher<Listener> listenerDispatcher = new EventDispatcher<>();

	private final SessionController sessionController = Locator.locate(SessionController.class);
	/**
	 * Weak reference to the Application context. Every string resource for a notice is looked up
	 * through it at the moment the notice is built, so stored notices keep the text they were
	 * created with.
	 */
	private final WeakReference<Context> contextWeakReference = new WeakReference<>(Locator.locate(Application.class));
	private final EventNotificationControllerImpl.SessionControllerListener sessionControllerListener = new EventNotificationControllerImpl.SessionControllerListener();
	private final EventNotificationControllerImpl.SessionEventListener sessionEventListener = new EventNotificationControllerImpl.SessionEventListener();
	private final EventNotificationControllerImpl.LogicConnectionListener logicConnectionListener = new EventNotificationControllerImpl.LogicConnectionListener();
	private final EventNotificationControllerImpl.PublishConnectionListener publishConnectionListener = new EventNotificationControllerImpl.PublishConnectionListener();
	/**
	 * Pending temporary notice. notifyListeners hands it to the current listeners once and then
	 * sets it back to null.
	 */
	private EventNotification tempEventNotification;
	/**
	 * Last room state seen in onModelChanged, and null until a model with room info arrives. It
	 * decides whether getPermanentNotification may return the audio-only notice.
	 */
	private MediaRoomState.Value mediaRoomState;

	/**
	 * The session listeners are registered only here, once. The connection listeners are attached
	 * later by SessionControllerListener, when a session starts.
	 */
	public EventNotificationControllerImpl() {
		Debug.log(EventNotificationController.class, "Adding EventNotificationController to session controller listeners list");
		this.sessionController.addWeakListener(this.sessionControllerListener);
		this.sessionController.addEventListener(this.sessionEventListener);
	}

	public void addListener(Listener listener) {
		synchronized(this.listenerDispatcher) {
			this.listenerDispatcher.addWeakListener(listener);
			// The new listener is brought up to date at once. In this class every assignment of
			// tempEventNotification is followed by notifyListeners, which resets it, so the
			// temporary argument is normally null here.
			listener.setEventNotification(this.getPermanentNotification(), this.tempEventNotification);
		}
	}

	public void removeListener(Listener listener) {
		synchronized(this.listenerDispatcher) {
			this.listenerDispatcher.removeListener(listener);
		}
	}

	public synchronized void addNotification(EventNotification notification) {
		String type = String.valueOf(notification.getType());
		String text1 = notification.getText1();
		String text2 = notification.getText2();
		String isTemp = Boolean.toString(notification.getIsTemp());
		Debug.log(EventNotificationController.class, "Adding notification message. Type: " + type + "; text1: " + text1 + "; text2: " + text2 + ", isTemp: " + isTemp);
		// A temporary notice overwrites the pending slot without any comparison and is always
		// pushed to listeners.
		if (notification.getIsTemp()) {
			this.tempEventNotification = notification;
		} else {
			// If a permanent notice equals the one already stored under its type, the method
			// returns without notifying, so repeated identical updates cause no listener calls.
			if (notification.equals(this.messages.get(notification.getType())))
				return;
			this.messages.put(notification.getType(), notification);
		}
		this.notifyListeners();
	}

	/**
	 * Listeners are told only when a notice of that type was actually stored, so removing an
	 * absent type does nothing.
	 */
	public synchronized void removeNotification(EventNotification.Type type) {
		if (this.messages.containsKey(type)) {
			String notificationType = String.valueOf(type);
			Debug.log(EventNotificationController.class, "Removing notification message. Type: " + notificationType);
			this.messages.remove(type);
			this.notifyListeners();
		}
	}

	/**
	 * Listeners are notified even if the map was already empty, so after a session ends they
	 * always receive a null permanent notice.
	 */
	private synchronized void clearNotifications() {
		this.messages.clear();
		this.notifyListeners();
	}

	/**
	 * The permanent notice is computed once and shared by all listeners. The temporary notice is
	 * cleared afterwards, so each listener registered at this moment gets it once and it is never
	 * replayed to listeners added later.
	 */
	private void notifyListeners() {
		EventNotification permanentNotification = this.getPermanentNotification();
		for (EventNotificationController.Listener listener : this.listenerDispatcher.getListeners()) {
			listener.setEventNotification(permanentNotification, this.tempEventNotification);
		}

		this.tempEventNotification = null;
	}

	/**
	 * Priority order, where the first type present wins: WEBRTC_CONNECTION_STATE, then
	 * RECEIVE_MEDIA_DISABLED, then VIDEOQUALITY_AUDIO_ONLY (only while mediaRoomState is DEFAULT),
	 * then VIDEO_MUTED_BY_USER, otherwise null. For example, with both RECEIVE_MEDIA_DISABLED and
	 * VIDEO_MUTED_BY_USER stored, the first is returned and the second stays hidden until the
	 * first is removed.
	 */
	public EventNotification getPermanentNotification() {
		return this.messages.containsKey(EventNotification.Type.WEBRTC_CONNECTION_STATE) ? this.messages.get(EventNotification.Type.WEBRTC_CONNECTION_STATE) : (this.messages.containsKey(EventNotification.Type.RECEIVE_MEDIA_DISABLED) ? this.messages.get(EventNotification.Type.RECEIVE_MEDIA_DISABLED) : (this.messages.containsKey(EventNotification.Type.VIDEOQUALITY_AUDIO_ONLY) && this.mediaRoomState == MediaRoomState.Value.DEFAULT ? this.messages.get(EventNotification.Type.VIDEOQUALITY_AUDIO_ONLY) : (this.messages.containsKey(EventNotification.Type.VIDEO_MUTED_BY_USER) ? this.messages.get(EventNotification.Type.VIDEO_MUTED_BY_USER) : null)));
	}

	/**
	 * The heading text is fixed. The second line is picked from the publish connection's current
	 * video and audio mute flags, which gives four variants; for example, video muted with audio
	 * live selects receiveMediaDisabledCameraDisabledMicEnabled. Callers rebuild this notice after
	 * mute changes so its text stays current.
	 */
	private EventNotification createReceiveMediaDisabledNotification() {
		WebrtcController webrtcController = Locator.locate(WebrtcController.class);
		int textId;
		if (webrtcController.getPublishConnection().isVideoMuted()) {
			if (webrtcController.getPublishConnection().isAudioMuted())
				textId = R.string.receiveMediaDisabledCameraDisabledMicDisabled;
			else
				textId = R.string.receiveMediaDisabledCameraDisabledMicEnabled;
		} else {
			if (webrtcController.getPublishConnection().isAudioMuted())
				textId = R.string.receiveMediaDisabledCameraEnabledMicDisabled;
			else
				textId = R.string.receiveMediaDisabledCameraEnabledMicEnabled;
		}
		return new EventNotification(R.drawable.ic_video_huge_off, this.contextWeakReference.get().getString(R.string.receiveMediaDisabled), R.drawable.ic_audio_huge_off, this.contextWeakReference.get().getString(textId), false, false, EventNotification.Type.RECEIVE_MEDIA_DISABLED);
	}

	/**
	 * Handles only MUTE_CHANGED_BY_USER from the publish connection; its other state callbacks do
	 * nothing.
	 */
	private class PublishConnectionListener implements ConnectionController.StateListener {
		private PublishConnectionListener() {
		}

		public void onConnectingStarted(ConnectionController sce, boolean isConnectionSilent) {
		}

		public void onConnected(ConnectionController sce) {
		}

		public void onConnectingFailed(ConnectionController sce, Connection.Error error) {
		}

		public void onConnectionControllerEvent(ConnectionController sce, ConnectionController.Event event) {
			if (event == ConnectionController.Event.MUTE_CHANGED_BY_USER) {
				SessionModel sessionModel = EventNotificationControllerImpl.this.sessionController.getModel();
				WebrtcController webrtcController = Locator.locate(WebrtcController.class);
				if (sessionModel != null) {
					// The video-muted notice is kept only while the user is the sole participant
					// and has muted their own video. Any other combination removes it.
					if (sessionModel.getMediaRoomInfo().mParticipantCount.intValue() == 1 && webrtcController.getPublishConnection().isVideoMutedByUser())
						EventNotificationControllerImpl.this.addNotification(new EventNotification(R.drawable.ic_video_huge_off, EventNotificationControllerImpl.this.contextWeakReference.get().getString(R.string.videoQualityAudioOnly), 0, null, false, false, EventNotification.Type.VIDEO_MUTED_BY_USER));
					else
						EventNotificationControllerImpl.this.removeNotification(EventNotification.Type.VIDEO_MUTED_BY_USER);

					// Rebuilding the receive-media notice picks up the new mute state. If it
					// compares equal to the stored notice, addNotification returns early and no
					// push happens.
					if (!sessionModel.userHasPermission(ConferencePermissionType.Value.RECEIVE_MEDIA))
						EventNotificationControllerImpl.this.addNotification(EventNotificationControllerImpl.this.createReceiveMediaDisabledNotification());
				}
			}
		}

		public void onIdleState(ConnectionController sce) {
		}
	}

	/**
	 * Maps session events to notices. Moderator and user mute toggles become TEMP notices, and
	 * raised hands are tracked in raisedHandStateHelper.
	 */
	private class SessionEventListener implements SessionController.EventListener {
		RaisedHandStateHelper raisedHandStateHelper;

		private SessionEventListener() {
		}

		public void onSessionEventOccurred(SessionController sender, SessionController.Event sessionEvent, Object element) {
			WebrtcController webrtcController = Locator.locate(WebrtcController.class);
			switch(sessionEvent) {
				// Each moderator action yields a TEMP notice that names only the device that
				// changed.
				case USER_CAM_ENABLED_BY_MODERATOR:
					EventNotificationControllerImpl.this.addNotification(new EventNotification(R.drawable.ic_video_huge_on, EventNotificationControllerImpl.this.contextWeakReference.get().getString(R.string.msgVideoEnabledByModerator), 0, null, false, true, EventNotification.Type.TEMP));
					break;
				case USER_CAM_DISABLED_BY_MODERATOR:
					EventNotificationControllerImpl.this.addNotification(new EventNotification(R.drawable.ic_video_huge_off, EventNotificationControllerImpl.this.contextWeakReference.get().getString(R.string.msgVideoDisabledByModerator), 0, null, false, true, EventNotification.Type.TEMP));
					break;
				case USER_MIC_ENABLED_BY_MODERATOR:
					EventNotificationControllerImpl.this.addNotification(new EventNotification(R.drawable.ic_audio_huge_on, EventNotificationControllerImpl.this.contextWeakReference.get().getString(R.string.msgAudioEnabledByModerator), 0, null, false, true, EventNotification.Type.TEMP));
					break;
				case USER_MIC_DISABLED_BY_MODERATOR:
					EventNotificationControllerImpl.this.addNotification(new EventNotification(R.drawable.ic_audio_huge_off, EventNotificationControllerImpl.this.contextWeakReference.get().getString(R.string.msgAudioDisabledByModerator), 0, null, false, true, EventNotification.Type.TEMP));
					break;
				// Any user toggle of camera or mic shows the state of both devices, read from the
				// publish connection after the change.
				case USER_CAM_ENABLED_BY_USER:
				case USER_CAM_DISABLED_BY_USER:
				case USER_MIC_ENABLED_BY_USER:
				case USER_MIC_DISABLED_BY_USER:
					// The video text also depends on the video-quality setting, but the icon does
					// not. For example, with video not muted and quality AUDIO_ONLY, the notice
					// shows videoDisabled next to ic_video_huge_on.
					int videoTextId = !webrtcController.getPublishConnection().isVideoMutedByUser() && Locator.locate(Settings.class).getVideoQuality() != VideoQuality.AUDIO_ONLY ? R.string.videoEnabled : R.string.videoDisabled;
					int videoIconId = webrtcController.getPublishConnection().isVideoMutedByUser() ? R.drawable.ic_video_huge_off : R.drawable.ic_video_huge_on;
					int micTextId = webrtcController.getPublishConnection().isAudioMutedByUser() ? R.string.micDisabled : R.string.micEnabled;
					int micIconId = webrtcController.getPublishConnection().isAudioMutedByUser() ? R.drawable.ic_audio_huge_off : R.drawable.ic_audio_huge_on;
					EventNotificationControllerImpl.this.addNotification(new EventNotification(videoIconId, EventNotificationControllerImpl.this.contextWeakReference.get().getString(videoTextId), micIconId, EventNotificationControllerImpl.this.contextWeakReference.get().getString(micTextId), false, true, EventNotification.Type.TEMP));
					break;
				case PARTICIPANT_HAND_UP:
					if (sender.getModel() != null) {
						ParticipantAggregator userParticipant = sender.getModel().getUserParticipant();
						// Raised hands are announced only to moderators and speakers. For anyone
						// else the method returns before the helper list is touched.
						if (!userParticipant.isModerator() && !userParticipant.isSpeaker())
							return;

						// The helper is created lazily on the first raised hand and then kept
						// until the session returns to IDLE.
						if (this.raisedHandStateHelper == null)
							this.raisedHandStateHelper = new EventNotificationControllerImpl.SessionEventListener.RaisedHandStateHelper((ParticipantAggregator)element);
						else
							this.raisedHandStateHelper.addParticipant((ParticipantAggregator)element);

						// The whole digest is rebuilt from the list on every new raised hand.
						EventNotificationControllerImpl.this.addNotification(this.raisedHandStateHelper.generateMessage());
					}
					break;
				case PARTICIPANT_HAND_DOWN:
					// Lowering a hand only updates the list, without any notice; the refreshed
					// digest appears with the next raised hand.
					if (sender.getModel() != null && this.raisedHandStateHelper != null)
						this.raisedHandStateHelper.removeParticipant((ParticipantAggregator)element);
			}

		}

		/**
		 * Keeps raised hands in the order they were last raised.
		 */
		private class RaisedHandStateHelper {
			private final List<ParticipantAggregator> participantsWithRaisedHand;

			public RaisedHandStateHelper(ParticipantAggregator participant) {
				this.participantsWithRaisedHand = new ArrayList<>();
				this.participantsWithRaisedHand.add(participant);
			}

			/**
			 * Removing the participant first avoids duplicate entries and moves a re-raised hand
			 * to the end, so the first entry is the hand that has been up the longest.
			 */
			public void addParticipant(ParticipantAggregator participant) {
				this.participantsWithRaisedHand.remove(participant);
				this.participantsWithRaisedHand.add(participant);
			}

			public void removeParticipant(ParticipantAggregator participant) {
				this.participantsWithRaisedHand.remove(participant);
			}

			public EventNotification generateMessage() {
				String handsUpDigestText = this.createDigestText();
				return new EventNotification(R.drawable.ic_hand_huge, handsUpDigestText, 0, null, false, true, EventNotification.Type.TEMP);
			}

			/**
			 * An empty list gives an empty string, and a single entry names that person. With more
			 * entries, the text names the first person and passes the number of others as both the
			 * plural quantity and a format argument; for example, [A, B, C] gives handsUpMany with
			 * quantity 2 and the arguments A and 2.
			 */
			private String createDigestText() {
				if (this.participantsWithRaisedHand.size() <= 0)
					return "";
				else if (this.participantsWithRaisedHand.size() == 1)
					return EventNotificationControllerImpl.this.contextWeakReference.get().getResources().getString(R.string.handsUpOne, this.participantsWithRaisedHand.get(0).getBestName());
				else
					return EventNotificationControllerImpl.this.contextWeakReference.get().getResources().getQuantityString(R.plurals.handsUpMany, this.participantsWithRaisedHand.size() - 1, this.participantsWithRaisedHand.get(0).getBestName(), this.participantsWithRaisedHand.size() - 1);
			}
		}
	}

	/**
	 * Reports logic-connection progress under WEBRTC_CONNECTION_STATE, the highest-priority
	 * permanent slot. A silent connect attempt shows neither the connecting notice nor the
	 * media-status notice.
	 */
	private class LogicConnectionListener implements ConnectionController.StateListener {
		/**
		 * Silent flag of the latest connect attempt. It is false before any attempt, so an
		 * onConnected without an earlier start still shows the media status.
		 */
		private boolean isConnectionSilent;

		private LogicConnectionListener() {
		}

		public void onConnectingStarted(ConnectionController sce, boolean isConnectionSilent) {
			Log.d("LogicConnectionListener", "onConnectingStarted. IsSilent: " + isConnectionSilent);
			this.isConnectionSilent = isConnectionSilent;
			if (!isConnectionSilent)
				EventNotificationControllerImpl.this.addNotification(new EventNotification(R.drawable.ic_connecting, EventNotificationControllerImpl.this.contextWeakReference.get().getString(R.string.connecting), 0, null, true, false, EventNotification.Type.WEBRTC_CONNECTION_STATE));

		}

		public void onConnected(ConnectionController sce) {
			Log.d("LogicConnectionListener", "onConnected");
			// The connecting or failure notice is removed first, so the media-status notice is not
			// pushed together with a stale connection notice.
			EventNotificationControllerImpl.this.removeNotification(EventNotification.Type.WEBRTC_CONNECTION_STATE);
			if (!this.isConnectionSilent)
				EventNotificationControllerImpl.this.addNotification(this.createMediaStatusEventNotification());

		}

		public void onConnectingFailed(ConnectionController sce, Connection.Error error) {
			Log.d("LogicConnectionListener", "onConnectingFailed");
			// The failure notice is shown even for silent attempts, and it replaces any connecting
			// notice stored under the same type.
			EventNotificationControllerImpl.this.addNotification(new EventNotification(R.drawable.ic_video_is_down, EventNotificationControllerImpl.this.contextWeakReference.get().getString(R.string.serverUnavailable), 0, null, false, false, EventNotification.Type.WEBRTC_CONNECTION_STATE));
		}

		public void onConnectionControllerEvent(ConnectionController sce, ConnectionController.Event event) {
			Log.d("LogicConnectionListener", "onConnectionControllerEvent. event: " + event);
		}

		public void onIdleState(ConnectionController sce) {
			Log.d("LogicConnectionListener", "onIdleState");
		}

		/**
		 * For each device, restrictions are checked before the user's own mute. A camera not
		 * allowed for the participant, or muted by the max profile, reads as disabled by the
		 * moderator; otherwise the user-mute flag decides. The mic has no max-profile check, and
		 * with no session model the participant checks are skipped.
		 */
		private EventNotification createMediaStatusEventNotification() {
			int videoIconId;
			String videoText;
			int audioIconId;
			String audioText;
			WebrtcController webrtcController = Locator.locate(WebrtcController.class);
			ParticipantAggregator userParticipant = null;
			if (EventNotificationControllerImpl.this.sessionController.getModel() != null)
				userParticipant = EventNotificationControllerImpl.this.sessionController.getModel().getUserParticipant();

			if (userParticipant != null && (!userParticipant.isCamAllowed() || webrtcController.getPublishConnection().isVideoMutedByMaxProfile())) {
				videoText = EventNotificationControllerImpl.this.contextWeakReference.get().getString(R.string.msgVideoDisabledByModerator);
				videoIconId = R.drawable.ic_video_huge_off;
			} else if (!webrtcController.getPublishConnection().isVideoMutedByUser()) {
				videoText = EventNotificationControllerImpl.this.contextWeakReference.get().getString(R.string.msgVideoEnabled);
				videoIconId = R.drawable.ic_video_huge_on;
			} else {
				videoText = EventNotificationControllerImpl.this.contextWeakReference.get().getString(R.string.msgVideoDisabledByUser);
				videoIconId = R.drawable.ic_video_huge_off;
			}

			if (userParticipant != null && !userParticipant.isMicAllowed()) {
				audioText = EventNotificationControllerImpl.this.contextWeakReference.get().getString(R.string.msgAudioDisabledByModerator);
				audioIconId = R.drawable.ic_audio_huge_off;
			} else if (!webrtcController.getPublishConnection().isAudioMutedByUser()) {
				audioText = EventNotificationControllerImpl.this.contextWeakReference.get().getString(R.string.msgAudioEnabled);
				audioIconId = R.drawable.ic_audio_huge_on;
			} else {
				audioText = EventNotificationControllerImpl.this.contextWeakReference.get().getString(R.string.msgAudioDisabledByUser);
				audioIconId = R.drawable.ic_audio_huge_off;
			}

			return new EventNotification(videoIconId, videoText, audioIconId, audioText, false, true, EventNotification.Type.TEMP);
		}
	}

	/**
	 * Drives the connection-listener lifecycle from session state changes and keeps the
	 * model-derived notices in step with the session model.
	 */
	private class SessionControllerListener implements SessionController.Listener {
		/**
		 * State from the previous callback. The checks in onSessionStateChanged rely on it being
		 * updated only at the end of that method.
		 */
		private SessionController.State previousSessionState;

		private SessionControllerListener() {
		}

		public void onSessionStateChanged(SessionController sys, Object element) {
			WebrtcController webrtcController = Locator.locate(WebrtcController.class);
			// Listeners are attached only on a step from no state or IDLE into INTERMEDIATE. This
			// keeps repeated INTERMEDIATE callbacks, or INTERMEDIATE after ACTIVE, from
			// registering them again.
			if (sys.getStateType() == SessionController.State.INTERMEDIATE && (this.previousSessionState == null || this.previousSessionState == SessionController.State.IDLE)) {
				Debug.log(EventNotificationController.class, "Adding EventNotificationController to connection listeners list");
				webrtcController.getLogicConnection().addListener(EventNotificationControllerImpl.this.logicConnectionListener);
				webrtcController.getPublishConnection().addListener(EventNotificationControllerImpl.this.publishConnectionListener);
			}

			if (sys.getStateType() == SessionController.State.IDLE) {
				Debug.log(EventNotificationController.class, "Removing EventNotificationController from connection listeners list and clearing notifications");
				webrtcController.getLogicConnection().removeListener(EventNotificationControllerImpl.this.logicConnectionListener);
				webrtcController.getPublishConnection().removeListener(EventNotificationControllerImpl.this.publishConnectionListener);
				EventNotificationControllerImpl.this.clearNotifications();
				EventNotificationControllerImpl.this.sessionEventListener.raisedHandStateHelper = null;
			}

			// The recording notice appears only on the INTERMEDIATE-to-ACTIVE step of a session
			// whose features include RECORD_AUTO_START, not on later model updates.
			if (sys.getStateType() == SessionController.State.ACTIVE && this.previousSessionState == SessionController.State.INTERMEDIATE && this.isFeaturesContainRecordAutoStart(sys.getModel()))
				EventNotificationControllerImpl.this.addNotification(new EventNotification(0, EventNotificationControllerImpl.this.contextWeakReference.get().getString(R.string.recordingEnabled), 0, null, false, true, EventNotification.Type.TEMP));

			this.previousSessionState = sys.getStateType();
		}

		/**
		 * A null model is ignored entirely.
		 */
		public void onModelChanged(SessionModel model, int changedCause) {
			if (model != null) {
				WebrtcController webrtcController = Locator.locate(WebrtcController.class);
				// When room info is missing, mediaRoomState keeps its previous value.
				if (model.getMediaRoomInfo() != null)
					EventNotificationControllerImpl.this.mediaRoomState = model.getMediaRoomInfo().mCurrentRoomState.mValue;

				// lowest bit of the change mask triggers a resync with the logic connection state
				if ((changedCause & 1) > 0)
					this.syncStateWithController(webrtcController.getLogicConnection().getState());

				// Uses the same rule as the publish listener, sole participant with self-muted
				// video, and is also suppressed during DOCUMENT_DEMONSTRATION.
				if (model.getMediaRoomInfo() != null && model.getMediaRoomInfo().mParticipantCount.intValue() == 1 && webrtcController.getPublishConnection().isVideoMutedByUser() && EventNotificationControllerImpl.this.mediaRoomState != MediaRoomState.Value.DOCUMENT_DEMONSTRATION)
					EventNotificationControllerImpl.this.addNotification(new EventNotification(R.drawable.ic_video_huge_off, EventNotificationControllerImpl.this.contextWeakReference.get().getString(R.string.videoQualityAudioOnly), 0, null, false, false, EventNotification.Type.VIDEO_MUTED_BY_USER));
				else
					EventNotificationControllerImpl.this.removeNotification(EventNotification.Type.VIDEO_MUTED_BY_USER);

				// Without the permission, the notice is rebuilt so its text follows the current
				// mute flags. Once the permission is present, the notice is removed.
				if (!model.userHasPermission(ConferencePermissionType.Value.RECEIVE_MEDIA))
					EventNotificationControllerImpl.this.addNotification(EventNotificationControllerImpl.this.createReceiveMediaDisabledNotification());
				else
					EventNotificationControllerImpl.this.removeNotification(EventNotification.Type.RECEIVE_MEDIA_DISABLED);

				// This explicit push is needed because a new mediaRoomState can change what
				// getPermanentNotification returns without any map change, and then add and remove
				// would send nothing. It also clears any pending temporary notice.
				EventNotificationControllerImpl.this.notifyListeners();
			}
		}

		/**
		 * Any link in the chain may be null. A missing link, or no matching feature, gives false;
		 * the first RECORD_AUTO_START found gives true.
		 */
		private boolean isFeaturesContainRecordAutoStart(SessionModel sessionModel) {
			if (sessionModel != null && sessionModel.getMediaRoomInfo() != null && sessionModel.getMediaRoomInfo().mCurrentSession != null && sessionModel.getMediaRoomInfo().mCurrentSession.mFeatures != null) {
				for (ConferenceFeatureType conferenceFeature : sessionModel.getMediaRoomInfo().mCurrentSession.mFeatures) {
					if (conferenceFeature.mValue == ConferenceFeatureType.Value.RECORD_AUTO_START)
						return true;
				}
			}

			return false;
		}

		/**
		 * Rebuilds the WEBRTC_CONNECTION_STATE notice from the connection's current state and
		 * ignores the silent flag. Any state other than the four listed stores a notice with no
		 * icon and null text, which still takes the top priority slot and hides every lower
		 * notice.
		 */
		private void syncStateWithController(Connection.State state) {
			switch(state) {
				case CONNECTING:
					EventNotificationControllerImpl.this.addNotification(new EventNotification(R.drawable.ic_connecting, EventNotificationControllerImpl.this.contextWeakReference.get().getString(R.string.connecting), 0, null, true, false, EventNotification.Type.WEBRTC_CONNECTION_STATE));
					break;
				case CONNECTING_FAILED:
				case RUNNING_FAILED:
					EventNotificationControllerImpl.this.addNotification(new EventNotification(R.drawable.ic_video_is_down, EventNotificationControllerImpl.this.contextWeakReference.get().getString(R.string.serverUnavailable), 0, null, false, false, EventNotification.Type.WEBRTC_CONNECTION_STATE));
					break;
				case RUNNING:
					EventNotificationControllerImpl.this.removeNotification(EventNotification.Type.WEBRTC_CONNECTION_STATE);
					break;
				default:
					EventNotificationControllerImpl.this.addNotification(new EventNotification(0, null, 0, null, true, false, EventNotification.Type.WEBRTC_CONNECTION_STATE));
			}

		}
	}
}
